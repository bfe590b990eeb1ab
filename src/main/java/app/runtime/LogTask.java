/*
 * Delivers one log record on whatever thread runs it. Type 0 records go to the Java log listener
 * held in RuntimeUtils, mapped to a runtime log level. Every other type is passed to the native
 * log dispatcher with its raw integer level.
 */
package app.runtime;

import com.cocos.game.CocosGameRuntimeV2;
import com.cocos.game.CocosRuntimeLogJNI;

public final class LogTask
implements Runnable {

    public final String message;
    public final int threadId;
    public final String tag;
    public final int level;
    public final int type;

    public LogTask(String tag, int level, String message, int threadId, int type) {
        this.type = type;
        this.level = level;
        this.threadId = threadId;
        this.tag = tag;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                // Levels 1 to 5 map to VERBOSE, DEBUG, INFO, WARN and ERROR. Any other value,
                // including 0 or a negative number, falls through to FATAL. For example, level 4
                // passes the checks for 1, 2 and 3 and stops at WARN.
                int level = this.level;
                // Holds the RuntimeUtils lock so the listener cannot change while it is being
                // called.
                synchronized (RuntimeUtils.class) {
                    CocosGameRuntimeV2.RuntimeLogLevel runtimeLogLevel;
                    if (RuntimeUtils.logListener != null) {
                        // any level above 5 is reported as fatal
                        runtimeLogLevel = CocosGameRuntimeV2.RuntimeLogLevel.LEVEL_VERBOSE;
                        if (level != 1) {
                            runtimeLogLevel = CocosGameRuntimeV2.RuntimeLogLevel.LEVEL_DEBUG;
                            if (level != 2) {
                                runtimeLogLevel = CocosGameRuntimeV2.RuntimeLogLevel.LEVEL_INFO;
                                if (level != 3) {
                                    runtimeLogLevel = CocosGameRuntimeV2.RuntimeLogLevel.LEVEL_WARN;
                                    if (level != 4) {
                                        runtimeLogLevel = CocosGameRuntimeV2.RuntimeLogLevel.LEVEL_ERROR;
                                        if (level != 5) {
                                            runtimeLogLevel = CocosGameRuntimeV2.RuntimeLogLevel.LEVEL_FATAL;
                                        }
                                    }
                                }
                            }
                        }
                        RuntimeUtils.logListener.onLog(this.threadId, runtimeLogLevel, this.tag, this.message);
                    }
                    // This return sits inside the type 0 case, so a type 0 record never reaches
                    // the native dispatcher. When no listener is set, the record is dropped.
                    return;
                }
            }
        }
        // Reached for every type other than 0, with the integer level passed through unmapped.
        CocosRuntimeLogJNI.dispatchLog(this.level, this.threadId, this.tag, this.message);
    }
}
