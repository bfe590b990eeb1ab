/*
 * Delivers one upload progress update, bytes sent out of the total, to native code. It uses the
 * owning task's callback pointer and task id as they are when it runs.
 */
package com.cocos.game;

public final class UploadProgressTask implements Runnable {
    public final UploadTask owner;
    public final long sentBytes;
    public final long totalBytes;

    public UploadProgressTask(UploadTask owner, long sentBytes, long totalBytes) {
        this.owner = owner;
        this.sentBytes = sentBytes;
        this.totalBytes = totalBytes;
    }

    @Override
    public final void run() {
        PathRecord callback = owner.callback;
        UploadClientJNI.nativeOnUploadProgress(callback.nativePtr, callback.taskId, sentBytes, totalBytes);
    }
}
