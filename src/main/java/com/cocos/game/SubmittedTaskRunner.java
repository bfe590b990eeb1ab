/*
 * Submits a task to a thread pool and then records it as a future in the owning HttpDispatcher.
 * The task must be a FutureTask, because it is cast after execute has already been called.
 */
package com.cocos.game;

import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

public final class SubmittedTaskRunner implements Runnable {
    public final DelayedRetryRejectionHandler queueHolder;
    public final ThreadPoolExecutor executor;
    public final Runnable task;

    public SubmittedTaskRunner(
            DelayedRetryRejectionHandler queueHolder,
            ThreadPoolExecutor executor,
            Runnable task) {
        this.queueHolder = queueHolder;
        this.executor = executor;
        this.task = task;
    }

    @Override
    public final void run() {
        executor.execute(this.task);

        HttpDispatcher dispatcher = queueHolder.owner;
        FutureTask future = (FutureTask) this.task;

        // The key set is cast to Set<String>, and the first URL without a future gets this task.
        // The break ensures that at most one entry is added.
        for (String url : (Set<String>) dispatcher.runningTasks.keySet()) {
            if (!dispatcher.futures.containsKey(url)) {
                dispatcher.futures.put(url, future);
                break;
            }
        }
    }
}
