/*
 * Aborts every upload: each queued task gets a "cancelled" failure callback with code 0, then the
 * in-flight futures are cancelled with interruption and all bookkeeping collections are emptied.
 */
package com.cocos.game;

import java.util.Map;
import java.util.concurrent.Future;

/**
 * 取消所有任务
 */
public final class UploadCancelAllTask implements Runnable {
    public final UploadClientJNI uploadClient;

    public UploadCancelAllTask(UploadClientJNI uploadClient) {
        this.uploadClient = uploadClient;
    }

    @Override
    public void run() {
        UploadManager uploadManager =  uploadClient.client;
        for (UploadTask task : uploadManager.queue) {
            PathRecord callback = task.callback;
            UploadClientJNI.nativeOnUploadFailure(callback.nativePtr, callback.taskId, 0, "cancelled");
        }
        uploadManager.queue.clear();
        for (Map.Entry<String,Future<?>> entry : uploadManager.futures.entrySet()) {
            Future<?> future = entry.getValue();
            // cancel returns false for futures that already completed, so those get no callback
            // here. A cancelled task that had not started running is reported here; one already
            // running is interrupted and left to its own failure reporting in UploadTask.
            if (future.cancel(true)) {
                String taskId = entry.getKey();
                UploadTask task = uploadManager.activeTasks.get(taskId);
                if (task != null && !task.running) {
                    PathRecord callback = task.callback;
                    UploadClientJNI.nativeOnUploadFailure(callback.nativePtr, callback.taskId, 0, "cancelled");
                }
            }
        }
        uploadManager.futures.clear();
        uploadManager.activeTasks.clear();
    }
}
