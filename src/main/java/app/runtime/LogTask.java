package app.runtime;

import com.cocos.game.CocosGameRuntimeV2;
import com.cocos.game.CocosRuntimeLogJNI;

/**
 * Carries one log record to run on another thread. Type 0 sends it to the registered log listener;
 * any other type sends it to the native runtime log.
 */
public final class LogTask
implements Runnable {

    public final String message;
    public final int code;
    public final String tag;
    public final int level;
    public final int type;

    public LogTask(String string, int n2, String string2, int n3, int n4) {
        this.type = n4;
        this.level = n2;
        this.code = n3;
        this.tag = string;
        this.message = string2;
    }

    @Override
    public final void run() {
        // For type 0 the record is dropped when no listener is registered. It never falls through
        // to the native log.
        switch (this.type) {
            case 0: {
                int n2 = this.level;
                int n3 = this.code;
                String string = this.tag;
                String string2 = this.message;
                // Holds the RuntimeUtils lock so the listener cannot change while it is being
                // called.
                synchronized (RuntimeUtils.class) {
                    CocosGameRuntimeV2.RuntimeLogLevel runtimeLogLevel;
                    if (RuntimeUtils.logListener != null) {
                        // any level above 5 is reported as fatal
                        runtimeLogLevel = CocosGameRuntimeV2.RuntimeLogLevel.LEVEL_VERBOSE;
                        if (n2 != 1) {
                            runtimeLogLevel = CocosGameRuntimeV2.RuntimeLogLevel.LEVEL_DEBUG;
                            if (n2 != 2) {
                                runtimeLogLevel = CocosGameRuntimeV2.RuntimeLogLevel.LEVEL_INFO;
                                if (n2 != 3) {
                                    runtimeLogLevel = CocosGameRuntimeV2.RuntimeLogLevel.LEVEL_WARN;
                                    if (n2 != 4) {
                                        runtimeLogLevel = CocosGameRuntimeV2.RuntimeLogLevel.LEVEL_ERROR;
                                        // Any level outside 1 to 5, including zero and negatives,
                                        // maps to fatal.
                                        if (n2 != 5) {
                                            runtimeLogLevel = CocosGameRuntimeV2.RuntimeLogLevel.LEVEL_FATAL;
                                        }
                                    }
                                }
                            }
                        }
                        RuntimeUtils.logListener.onLog(n3, runtimeLogLevel, string, string2);
                    }
                    return;
                }
            }
        }
        CocosRuntimeLogJNI.dispatchLog(this.level, this.code, this.tag, this.message);
    }
}
