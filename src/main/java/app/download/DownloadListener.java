/*
 * Ties a package listener to a download. The one-argument constructor leaves owner and request
 * null; the three-argument one sets all three.
 */
package app.download;

import app.packages.PackageListener;

import request.DownloadRequest;

/** One caller waiting on a download task, with its package listener. */
public final class DownloadListener {
    /**
     * Final, so a listener always reports to the same callback.
     */
    public final PackageListener callback;
    public GamePackageManager owner;
    public DownloadRequest request;

    public DownloadListener(PackageListener callback) {
        this.callback = callback;
    }

    public DownloadListener(GamePackageManager owner, PackageListener callback, DownloadRequest request) {
        this.owner = owner;
        this.callback = callback;
        this.request = request;
    }
}
