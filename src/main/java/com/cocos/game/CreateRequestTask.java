package com.cocos.game;

import okhttp3.OkHttpClient;

// 创建 HttpRequestTask 并加入调度队列
public final class CreateRequestTask implements Runnable {
    public final HttpClientImpl owner;
    public final long requestId;
    public final String url;
    public final String method;
    public final long timeout;
    public final String[] headers;
    public final byte[] body;
    /**
     * Held as Object and cast to OkHttpClient when the task is built.
     */
    public final Object client; // OkHttpClient

    public CreateRequestTask(HttpClientImpl impl, Object obj, long j,
                              String str, String str1, long j2,
                              String[] str2, byte[] bArr) {
        this.owner = impl;
        this.client = obj;
        this.requestId = j;
        this.url = str;
        this.method = str1;
        this.timeout = j2;
        this.headers = str2;
        this.body = bArr;
    }

    @Override
    public final void run() {
        // Requests are always queued first; drainPendingTasks decides when they actually run.
        HttpRequestTask task = new HttpRequestTask(owner,
                (OkHttpClient)client, requestId, url, method, timeout, headers, body);
        // Offering before draining keeps arrival order for requests waiting on capacity.
        owner.taskPool.pendingQueue.offer(task);
        HttpClientImpl.drainPendingTasks(owner);
    }
}
