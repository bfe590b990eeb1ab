/*
 * Handles work a thread pool rejects by posting it back onto the owner's handler inside a
 * PooledTaskRunner. The retry goes at once while under 10 tasks are outstanding and after 10 ms
 * otherwise.
 */
package com.cocos.game;

import android.util.Log;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public final class DelayedRetryRejectionHandler implements RejectedExecutionHandler {
    public final HttpDispatcher owner;

    public DelayedRetryRejectionHandler(HttpDispatcher downloader){
        this.owner = downloader;
    }

    @Override
    public final void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
        // Outstanding count is submitted minus completed, e.g. 25 submitted and 12 done gives 13,
        // which takes the delayed path.
        long pending = executor.getTaskCount() - executor.getCompletedTaskCount();
        if (pending < 10L) {
            // 立即重新投递
            owner.handler.post(new PooledTaskRunner(this,executor,runnable));
        } else {
            // 延迟 10ms 再重试
            Log.w("rt_download_java", "download task delayed");
            owner.handler.postDelayed(new PooledTaskRunner(this,executor,runnable),10L);
        }
    }
}
