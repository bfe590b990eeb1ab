/*
 * Runnable for a finished upload: it removes the task's future and active entry from the manager,
 * starts the next upload, then reports the url, status code and headers to native code.
 */
package com.cocos.game;

public final class UploadSuccessRunnable implements Runnable {
    public final UploadTask owner;
    public final String url;
    public final int statusCode;
    public final String[] headers;

    public UploadSuccessRunnable(UploadTask owner, String url, int statusCode, String[] headers) {
        this.owner = owner;
        this.url = url;
        this.statusCode = statusCode;
        this.headers = headers;
    }

    @Override
    public final void run() {
        // Cleanup and startNextUpload run before the native callback, so the finished task's slot
        // is already free when native code hears of the success.
        this.owner.manager.futures.remove(this.owner.identifier);
        this.owner.manager.activeTasks.remove(this.owner.identifier);
        this.owner.manager.startNextUpload();
        PathRecord callback = this.owner.callback;
        UploadClientJNI.nativeOnUploadSuccess(callback.nativePtr, callback.taskId, this.url, this.statusCode, this.headers);
    }
}
