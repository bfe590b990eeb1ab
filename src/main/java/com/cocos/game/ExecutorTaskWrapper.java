/*
 * Runs on the handler thread to hand a rejected task back to its executor, then pairs it with a
 * request. Walking the manager's requests keys, it stores the task as the future of the first id
 * that has none and stops. The id chosen follows the key set's iteration order. When every id is
 * already paired, the task still runs but is not recorded.
 */
package com.cocos.game;

import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

// HTTP 线程池任务包装器（在 handler 线程再次投递到 executor）
public final class ExecutorTaskWrapper implements Runnable {
    public final RetryRejectionHandler owner;
    public final ThreadPoolExecutor executor;
    public final Runnable task;

    public ExecutorTaskWrapper(RetryRejectionHandler handler, ThreadPoolExecutor executor, Runnable task){
        this.owner = handler;
        this.executor = executor;
        this.task = task;
    }

    @Override
    public final void run() {
        executor.execute(task);
        RequestManager manager = owner.manager;
        FutureTask future = (FutureTask)task; // 注册Task值对应的FutureTask
        Set taskIds = manager.requests.keySet();
        for (Object obj : taskIds) {
            Long id = (Long)obj;
            if (!manager.futures.containsKey(id)) {
                manager.futures.put(id, future);
                break;
            }
        }
    }
}
