/*
 * Reports a finished package to its progress and result callbacks when run.
 */
package app.core;

import app.callback.ProgressCallback;
import app.download.DownloadListener;
import app.packages.PackageListener;

/** Tells one waiting listener, on the UI thread, that the package is complete at path. */
public final class CompletionTask implements Runnable {
    public final DownloadListener listener;
    public final String path;
    public final long totalSize;
    public final Object extra;
    public final ProgressCallback progress;
    public final PackageListener callback;

    public CompletionTask(DownloadListener listener, String path, long totalSize, Object extra, ProgressCallback progress, PackageListener callback) {
        this.listener = listener;
        this.path = path;
        this.totalSize = totalSize;
        this.extra = extra;
        this.progress = progress;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Progress is pushed to full first, so a 2048-byte package reports 2048 of 2048 before
        // onSuccess. Either callback may be null and is then skipped.
        if (progress != null) {
            progress.onProgress(totalSize, totalSize);
        }
        if (callback != null) {
            // The callback gets the same path and size that the task was built with.
            callback.onSuccess(path, totalSize);
        }
    }
}
