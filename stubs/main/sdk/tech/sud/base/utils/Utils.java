// Stands in for the maker's SDK (tech.sud.base.utils.Utils), which cannot be had: called members only.
package tech.sud.base.utils;

import android.app.Application;

/**
 * The SDK's application holder.
 */
public final class Utils {
    private static volatile Application app;

    private Utils() {
    }

    /** The running application, taken from the activity thread the first time it is asked for. */
    public static Application getApp() {
        if (app == null) {
            try {
                Class<?> activityThread = Class.forName("android.app.ActivityThread");
                app = (Application) activityThread.getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no application", e);
            }
        }
        return app;
    }
}
