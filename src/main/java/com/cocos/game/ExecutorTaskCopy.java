/*
 * Resubmits a rejected task to its executor from the handler thread, then records it in the
 * manager's futures map. It is stored under the first request id in requests that has no future
 * yet. The task is cast to FutureTask, so any other Runnable here fails with a ClassCastException.
 * If every id already has a future, nothing is recorded.
 */
package com.cocos.game;

import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

// 在 handler 线程再次投递到 executor，并登记对应的 FutureTask
public final class ExecutorTaskCopy implements Runnable {
    public final RetryRejectionHandler owner;
    public final ThreadPoolExecutor executor;
    public final Runnable task;

    public ExecutorTaskCopy(RetryRejectionHandler handler,ThreadPoolExecutor executor,Runnable task){
        this.owner = handler;
        this.executor = executor;
        this.task = task;
    }

    @Override
    public final void run() {
        executor.execute(task);
        RequestManager manager = owner.manager;
        FutureTask future = (FutureTask)task;
        Set taskIds = manager.requests.keySet();
        for (Object id : taskIds) {
            Long taskId = (Long)id;
            if (!manager.futures.containsKey(taskId)) {
                manager.futures.put(taskId, future);
                break;
            }
        }
    }
}
