/*
 * Builds an HttpRequestTask from the parameters captured at construction and offers it to the
 * owner's pending queue. It then asks the owner to drain pending tasks so queued requests can be
 * dispatched.
 */
package com.cocos.game;

import okhttp3.OkHttpClient;

// 创建 HttpRequestTask 并加入调度队列
public final class CreateRequestTask implements Runnable {
    public final HttpClientImpl owner;
    public final long requestId;
    public final String method;
    public final String url;
    public final long timeout;
    public final String[] headers;
    public final byte[] body;
    /**
     * Stored as Object and cast to OkHttpClient only when the task is built in run.
     */
    public final Object client; // OkHttpClient

    public CreateRequestTask(HttpClientImpl impl, Object client, long requestId,
                              String method, String url, long timeout,
                              String[] headers, byte[] body) {
        this.owner = impl;
        this.client = client;
        this.requestId = requestId;
        this.method = method;
        this.url = url;
        this.timeout = timeout;
        this.headers = headers;
        this.body = body;
    }

    @Override
    public final void run() {
        HttpRequestTask task = new HttpRequestTask(owner,
                (OkHttpClient)client, requestId, method, url, timeout, headers, body);
        // Queueing before draining lets the same drain pass see this task along with any earlier
        // queued ones.
        owner.taskPool.pendingQueue.offer(task);
        HttpClientImpl.drainPendingTasks(owner);
    }
}
