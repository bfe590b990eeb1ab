/*
 * Submits a task to a thread pool and then records it as a future in the owning HttpDispatcher.
 * The task must be a FutureTask, because it is cast after execute has already been called.
 */
package com.cocos.game;

import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

public final class PooledTaskRunner implements Runnable {
    public final DelayedRetryRejectionHandler queueHolder;
    public final ThreadPoolExecutor executor;
    public final Runnable task;

    public PooledTaskRunner(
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
        HttpDispatcher dispatcher = this.queueHolder.owner;
        FutureTask future = (FutureTask) this.task;

        // The first URL in runningTasks without a future gets this one. Which URL that is depends
        // on the key set's iteration order, and the break limits it to one URL.
        for (String url : dispatcher.runningTasks.keySet()) {
            if (!dispatcher.futures.containsKey(url)) {
                dispatcher.futures.put(url, future);
                break;
            }
        }
    }
}
