/*
 * Cancels one upload by identifier with an "abort" failure callback. A task still waiting in the
 * queue is removed and reported; otherwise its future is cancelled with interruption, and only a
 * task that had not begun running is cleaned up and reported here, which also frees its slot for
 * the next queued upload.
 */
package com.cocos.game;

import android.util.Log;

import java.util.concurrent.Future;

/**
 * 取消单个任务
 */
public final class UploadCancelTask implements Runnable {
    public final UploadClientJNI uploadClient;
    public final String identifier;

    public UploadCancelTask(UploadClientJNI uploadClient, String identifier) {
        this.uploadClient = uploadClient;
        this.identifier = identifier;
    }

    @Override
    public void run() {
        UploadManager uploadManager =  uploadClient.client;
        String identifier = this.identifier;
        for (UploadTask task : uploadManager.queue) {
            if (task.identifier.equals(identifier)) {
                // The removal during the for-each is followed at once by a return, so the iterator
                // is never advanced after the change.
                uploadManager.queue.remove(task);
                PathRecord callback = task.callback;
                UploadClientJNI.nativeOnUploadFailure(callback.nativePtr, callback.taskId, 0, "abort");
                return;
            }
        }
        Future<?> future = uploadManager.futures.get(identifier);
        if (future != null) {
            if (future.cancel(true)) {
                UploadTask task = uploadManager.activeTasks.get(identifier);
                // A running task was interrupted instead, and its own failure path removes its
                // entries and starts the next upload.
                if (task != null && !task.running) {
                    uploadManager.activeTasks.remove(identifier);
                    uploadManager.futures.remove(identifier);
                    uploadManager.startNextUpload();
                    PathRecord callback = task.callback;
                    UploadClientJNI.nativeOnUploadFailure(callback.nativePtr, callback.taskId, 0, "abort");
                }
            } else {
                Log.e("rt_upload_java", "listing cancellation exception");
            }
        }
    }
}
