/*
 * Carries one embedded-package result to the load callback; on failure the path is replaced by an
 * empty string.
 */
package cache;

import gamepackage.LoadCallback;

/** Tells the load callback, on the UI thread, whether the embedded package is ready at path. */
public final class CacheResultTask implements Runnable {
    public final boolean success;
    public final LoadCallback callback;
    public final String path;

    public CacheResultTask(boolean success, LoadCallback callback, String path) {
        this.success = success;
        this.callback = callback;
        this.path = path;
    }

    @Override
    public void run() {
        // Only a success passes path on; the last argument from this task is always false.
        callback.onResult(success ? path : "", success, false);
    }
}
