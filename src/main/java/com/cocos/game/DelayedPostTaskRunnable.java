/*
 * Submits the wrapped task to a thread pool, then records it as a FutureTask in the upload
 * manager's futures map. It is filed under the first active upload id that has no future yet.
 */
package com.cocos.game;

import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

public final class DelayedPostTaskRunnable implements Runnable {
    public final UploadRejectHandler handler;
    public final ThreadPoolExecutor executor;
    public final Runnable task;

    public DelayedPostTaskRunnable(UploadRejectHandler handler, ThreadPoolExecutor executor, Runnable task) {
        this.handler = handler;
        this.executor = executor;
        this.task = task;
    }

    @Override
    public final void run() {
        this.executor.execute(this.task);
        {
            UploadManager manager = handler.owner;
            // The cast requires the task to be a FutureTask; any other Runnable throws
            // ClassCastException here, after execute has already been called.
            FutureTask task = (FutureTask) this.task;
            Set<String> ids = manager.activeTasks.keySet();
            // The key set's iteration order decides which id receives this future; if every id
            // already has one, nothing is recorded.
            for (String id : ids) {
                if (!manager.futures.containsKey(id)) {
                    manager.futures.put(id, task);
                    break;
                }
            }
        }
    }
}
