/*
 * Cancels one HTTP request by id, looking first in the owner's pending queue and then among the
 * futures of running work. A request still queued is dropped and reported to native as an abort
 * with code 2. A running one is cancelled through its Future. If it had not started, its requests
 * and futures entries are removed and the queue is drained. If cancel fails, the request leaves
 * requests and its task is removed from the executor.
 */
package com.cocos.game;

import android.util.Log;

import java.util.Iterator;
import java.util.concurrent.Future;

// 取消特定请求
public final class CancelRequestTask implements Runnable {
    public final HttpClientImpl owner;
    public final long requestId;

    public CancelRequestTask(HttpClientImpl impl, long id){
        this.owner = impl;
        this.requestId = id;
    }

    @Override
    public final void run() {
        // 尝试从 pendingQueue（等待队列）中移除并取消
        Iterator iterator = owner.taskPool.pendingQueue.iterator();
        while (iterator.hasNext()) {
            HttpRequestTask task = (HttpRequestTask)iterator.next();
            // The return after the first match means at most one queued task is handled, and the
            // futures map is not consulted for it.
            if (task.tag == this.requestId) {
                owner.taskPool.pendingQueue.remove(task);
                owner.nativeOnResponseFailure(this.requestId, 0, "abort", 2);
                return;
            }
        }
        // 从 futures map 中取消运行中的 Future
        Future future = (Future)owner.taskPool.futures.get(this.requestId);
        if (future != null) {
            // A successful cancel only reports abort if the task had not started yet; a started
            // request reports its own outcome, so it never gets a second one.
            if (future.cancel(true)) {
                HttpRequestTask task = owner.taskPool.requests.get(this.requestId);
                if (task != null && !task.started) {
                    owner.taskPool.requests.remove(this.requestId);
                    owner.taskPool.futures.remove(this.requestId);
                    // Draining after the map removals lets a queued request be dispatched now that
                    // this one is gone.
                    HttpClientImpl.drainPendingTasks(owner);
                    owner.nativeOnResponseFailure(this.requestId, 0, "abort", 2);
                }
            } else {
                // 取消失败时的兜底清理
                CocosRuntimeLogJNI.Log(5, "rt_http_client_java", "listing cancellation exception");
                Log.e("rt_http_client_java", "listing cancellation exception");
                HttpRequestTask task = owner.taskPool.requests.remove(this.requestId);
                if (task != null) {
                    owner.taskPool.executor.remove(task);
                }
            }
        }
    }
}
