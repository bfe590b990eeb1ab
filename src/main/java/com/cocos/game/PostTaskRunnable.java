/*
 * Runnable posted by the rejection handler: it submits the refused task to the pool again. It then
 * files the task as a FutureTask in the manager's futures map, under the first active upload id
 * that has no future.
 */
package com.cocos.game;

import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

public final class PostTaskRunnable implements Runnable {
    public final UploadRejectHandler handler;
    public final ThreadPoolExecutor executor;
    public final Runnable task;

    public PostTaskRunnable(UploadRejectHandler handler, ThreadPoolExecutor executor, Runnable task) {
        this.handler = handler;
        this.executor = executor;
        this.task = task;
    }

    @Override
    public final void run() {
        this.executor.execute(this.task);
        {
            UploadManager manager = handler.owner;
            // This cast fails with ClassCastException for a non-FutureTask, after the task has
            // already been submitted.
            FutureTask task = (FutureTask) this.task;
            Set<String> ids = manager.activeTasks.keySet();
            for (String id : ids) {
                // The key set's iteration order picks the id; if every active id already has a
                // future, nothing is recorded.
                if (!manager.futures.containsKey(id)) {
                    manager.futures.put(id, task);
                    break;
                }
            }
        }
    }
}
