// Stands in for the maker's SDK (tech.sud.gip.logger.SudLogger), which cannot be had: called members only.
package tech.sud.gip.logger;

import android.util.Log;

/**
 * The SDK's console logger: writes to logcat with the caller's tag.
 */
public final class SudLogger {
    private SudLogger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
