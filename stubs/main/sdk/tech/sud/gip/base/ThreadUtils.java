// Stands in for the maker's SDK (tech.sud.gip.base.ThreadUtils), which cannot be had: called members only.
package tech.sud.gip.base;

import android.os.Handler;
import android.os.Looper;

/**
 * The SDK's main-thread helper: one handler on the main looper.
 */
public final class ThreadUtils {
    private static volatile Handler uiHandler;

    private ThreadUtils() {
    }

    /** The handler of the main looper, created on first use. */
    public static Handler getUIHandler() {
        if (uiHandler == null) {
            synchronized (ThreadUtils.class) {
                if (uiHandler == null) {
                    uiHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return uiHandler;
    }

    /** Posts a task to the main looper. */
    public static void postUITask(Runnable task) {
        getUIHandler().post(task);
    }
}
