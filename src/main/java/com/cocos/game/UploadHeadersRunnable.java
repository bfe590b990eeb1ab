/*
 * Runnable that forwards an upload's received response headers to native code, using the native
 * pointer and task id from the task's callback record.
 */
package com.cocos.game;

public final class UploadHeadersRunnable implements Runnable {
    public final UploadTask owner;
    public final String[] headers;

    public UploadHeadersRunnable(UploadTask owner, String[] headers) {
        this.owner = owner;
        this.headers = headers;
    }

    @Override
    public final void run() {
        PathRecord callback = this.owner.callback;
        UploadClientJNI.nativeOnUploadHeaders(callback.nativePtr, callback.taskId, this.headers);
    }
}
