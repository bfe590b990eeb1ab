/*
 * Runs on the main looper after an upload fails, frees the task's slot and then delivers the error
 * to native code. The slot is released and the next queued upload started before the callback, so
 * a failure does not stall the queue.
 */
package com.cocos.game;

/**
 * 上传失败任务
 */
public final class UploadFailureTask implements Runnable {
    public final UploadTask uploadTask;
    public final int code;
    public final String message;

    public UploadFailureTask(UploadTask uploadTask, int code, String message) {
        this.uploadTask = uploadTask;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        uploadTask.manager.futures.remove(uploadTask.identifier);
        uploadTask.manager.activeTasks.remove(uploadTask.identifier);
        uploadTask.manager.startNextUpload();
        PathRecord callback = uploadTask.callback;
        UploadClientJNI.nativeOnUploadFailure(callback.nativePtr, callback.taskId, code, message);
    }
}
