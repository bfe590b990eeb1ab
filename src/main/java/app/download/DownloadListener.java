package app.download;

import app.packages.PackageListener;

/** One caller waiting on a download task, with its package listener. */
public final class DownloadListener {
    public final PackageListener callback;

    public DownloadListener(PackageListener callback) {
        this.callback = callback;
    }
}
