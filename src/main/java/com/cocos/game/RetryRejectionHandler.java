/*
 * Handles tasks the executor rejects by reposting them, wrapped in ExecutorTaskWrapper, to the
 * manager's main-looper handler. A warning is logged when the retry has to wait.
 */
package com.cocos.game;

import android.util.Log;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 重试拒绝处理器。
 */
public final class RetryRejectionHandler implements RejectedExecutionHandler {

    public final RequestManager manager;

    public RetryRejectionHandler(RequestManager manager) {
        this.manager = manager;
    }

    @Override
    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
        // Outstanding work is submitted minus completed, both approximate; e.g. 12 submitted and 3
        // completed gives 9, reposted at once, while 10 or more waits 10 ms.
        if (executor.getTaskCount() - executor.getCompletedTaskCount() < 10L) {
            manager.handler.post(new ExecutorTaskWrapper(this, executor, runnable));
        } else {
            CocosRuntimeLogJNI.Log(4, "rt_http_client_java", "httpclient task delayed");
            Log.w("rt_http_client_java", "httpclient task delayed");
            manager.handler.postDelayed(new ExecutorTaskWrapper(this, executor, runnable), 10L);
        }
    }
}
