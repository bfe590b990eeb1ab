/*
 * Aborts one download by URL. A queued task is removed and failed with "abort", while a task
 * already handed to a future is cancelled, and failed, only if it had not started.
 */
package com.cocos.game;

import android.util.Log;

import java.util.concurrent.Future;

public final class DownloadAbortTask implements Runnable {
    public final DownloadClientJNI client;
    public final String url;

    public DownloadAbortTask(DownloadClientJNI client, String url){
        this.client = client;
        this.url = url;
    }

    @Override
    public void run() {
        HttpDispatcher dispatcher = this.client.downloadListener;
        // 从 pending 中找 task
        for (HttpRequestTask2 task : dispatcher.pendingTasks) {
            if (task.identifier.equals(this.url)) {
                // The loop ends right after this removal, so iteration never goes on over the
                // changed collection.
                dispatcher.pendingTasks.remove(task);
                task.callback.notifyFailure(0, "abort");
                return;
            }
        }
        // pending 中没找到，可能是正在执行，查出相应的 Future，如果还没有开始则取消掉
        Future<?> work = dispatcher.futures.get(this.url);
        if (work == null) {
            return;
        }
        boolean res = work.cancel(true);
        if (!res) {
            String msg = "listing cancellation exception";
            Log.e("rt_download_java", msg);
            return;
        }
        // 这里直接从 futures 和 runningTasks 中移除，并调用任务的 callback
        HttpRequestTask2 t = dispatcher.runningTasks.get(this.url);
        // A task that has started, or has no running entry, gets no callback here, and its future
        // and running entries are left in place.
        if (t == null || t.started) {
            return;
        }
        dispatcher.runningTasks.remove(this.url);
        dispatcher.futures.remove(this.url);
        // The entries are removed before dispatchNext runs, and the aborted task's callback then
        // fires with code 0.
        dispatcher.dispatchNext();
        t.callback.notifyFailure(0, "abort");
    }
}
