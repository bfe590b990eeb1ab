/*
 * Packs the arguments of one GET into a Runnable, so the request can be queued on an executor. run
 * logs the request id and URL to file, then calls RequestClient.get. That call returns at once,
 * because the request itself is enqueued.
 */
package core;

import events.ResultListener;

import okhttp3.EventListener;

import app.callback.ProgressCallback;

import tech.sud.logger.LogUtils;

/**
 * A GET request run on an SDK thread; the request id tags it in the log.
 */
public final class DownloadCallback implements Runnable {

    public final RequestClient client;
    public final String url;
    public final String requestId;
    public final ProgressCallback progress;
    public final EventListener events;
    public final PendingRequest pending;
    public final ResultListener callback;

    public DownloadCallback(RequestClient client, String url, String requestId, ProgressCallback progress, EventListener events, PendingRequest pending, ResultListener callback) {
        this.client = client;
        this.url = url;
        this.requestId = requestId;
        this.progress = progress;
        this.events = events;
        this.pending = pending;
        this.callback = callback;
    }

    @Override
    public void run() {
        LogUtils.file("RequestClient", "get requestId:" + requestId + " url:" + url);
        // The result reaches callback on the HTTP client's callback thread, not this one. pending
        // lets a caller cancel the request before or after the call exists.
        client.get(url, events, callback, pending);
    }
}
