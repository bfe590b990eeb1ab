/*
 * Handles tasks the upload thread pool refuses by posting them to the manager's main handler,
 * where a PostTaskRunnable submits them again.
 */
package com.cocos.game;

import android.util.Log;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public final class UploadRejectHandler implements RejectedExecutionHandler {
    public final UploadManager owner;

    public UploadRejectHandler(UploadManager owner) {
        this.owner = owner;
    }

    @Override
    public final void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
        // The task count minus the completed count gives the pending work. Below 5 the retry is
        // posted at once; otherwise it waits 10 milliseconds and logs a warning.
        if (executor.getTaskCount() - executor.getCompletedTaskCount() < 5) {
            owner.mainHandler.post(new PostTaskRunnable(this, executor, task));
        } else {
            Log.w("rt_upload_java", "upload task delayed");
            owner.mainHandler.postDelayed(new PostTaskRunnable(this, executor, task), 10);
        }
    }
}
