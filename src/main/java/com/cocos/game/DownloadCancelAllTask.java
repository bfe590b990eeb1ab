/*
 * Cancels every download. Each queued task fails with "cancelled" and the queue is emptied. Each
 * future is then cancelled, and its task fails the same way if cancellation succeeded and the task
 * had not started. Finally both maps are cleared, whatever the outcomes.
 */
package com.cocos.game;

import java.util.Map;
import java.util.concurrent.Future;

public final class DownloadCancelAllTask implements Runnable {
    public final DownloadClientJNI client;

    public DownloadCancelAllTask(DownloadClientJNI client) {
        this.client = client;
    }

    @Override
    public void run() {
        HttpDispatcher dispatcher = this.client.downloadListener;
        for (HttpRequestTask2 task : dispatcher.pendingTasks) {
            task.callback.notifyFailure(0, "cancelled");
        }
        dispatcher.pendingTasks.clear();
        for (Map.Entry<String, Future<?>> work : dispatcher.futures.entrySet()) {
            boolean res = work.getValue().cancel(true);
            if (!res) {
                continue;
            }
            HttpRequestTask2 t = dispatcher.runningTasks.get(work.getKey());
            if (t == null || t.started) {
                continue;
            }
            t.callback.notifyFailure(0, "cancelled");
        }
        dispatcher.futures.clear();
        dispatcher.runningTasks.clear();
    }

}
