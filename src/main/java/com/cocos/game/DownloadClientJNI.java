/*
 * The Java end of a native download client. Each request method wraps its arguments in a task
 * posted to the main looper, so the work begins on the main thread whichever thread calls in. The
 * native object is reached through nativePointer, and the static native callbacks take that
 * pointer to report headers, progress, success and failure.
 */
package com.cocos.game;

import android.os.Handler;
import android.os.Looper;

/**
 * Package-private and final, so it cannot be extended.
 */
final class DownloadClientJNI
{
    public final GameSystemJNI gameSystem;
    public HttpDispatcher downloadListener;
    public long nativePointer;

    public DownloadClientJNI(GameSystemJNI gameSystem, long pointer, String cachePath, int downloadThread) {
        this.nativePointer = pointer;
        this.gameSystem = gameSystem;
        // Cache setup is queued rather than run here, so it happens on the main thread after the
        // constructor has returned.
        new Handler(Looper.getMainLooper()).post(new CacheInitTask(this, cachePath, downloadThread));
    }

    private void _cancelAllRequest() {
        synchronized (this) {
            // Zeroed before the cancel task is posted, so the pointer is already 0 when that task
            // runs.
            nativePointer = 0;
        }
        new Handler(Looper.getMainLooper()).post(new DownloadCancelAllTask(this));
    }

    private void _download(String call, String url, String[] headers, long timeout, String expectedMd5) {
        // Each request gets its own notifier, carrying its url, call id and expected MD5, which is
        // handed to the start task.
        DownloadFailureNotifier failureNotifier = new DownloadFailureNotifier(this, url, call, expectedMd5);
        new Handler(Looper.getMainLooper()).post(new DownloadStartTask(this, call, url, headers, timeout, failureNotifier));
    }

    private void _abort(String what) {
        new Handler(Looper.getMainLooper()).post(new DownloadAbortTask(this, what));
    }

    static native void nativeOnDownloadFailure(long pointer, String call, int errorCode, String errorMsg);
    static native void nativeOnDownloadProgress(long pointer, String call, long received, long total);
    static native void nativeOnDownloadSuccess(long pointer, String call, String url, String path, int statusCode, String[] headers);
    static native void nativeOnDownloadHeaders(long pointer, String call, String[] headers);

    private static native void NativeInit();
    static {
        NativeInit();
    }
}
