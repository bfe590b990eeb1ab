/*
 * Packs one download's identifier, URL, header pairs and timeout into a Bundle, wraps it in an
 * HttpRequestTask2, queues it on the dispatcher and asks the dispatcher to start the next queued
 * task.
 */
package com.cocos.game;

import android.os.Bundle;

public final class DownloadStartTask implements Runnable {

    public final DownloadClientJNI jni;
    public final String identifier;
    public final String url;
    public final String[] headers;
    public final long timeout;
    public final DownloadFailureNotifier callback;

    public DownloadStartTask(DownloadClientJNI jni, String identifier, String url, String[] headers, long timeout,
                             DownloadFailureNotifier callback) {
        this.jni = jni;
        this.identifier = identifier;
        this.url = url;
        this.headers = headers;
        this.timeout = timeout;
        this.callback = callback;
    }

    @Override
    public void run() {
        // CacheInitTask must have set downloadListener; a null dispatcher throws at the offer
        // below.
        HttpDispatcher dispatcher = jni.downloadListener;
        Bundle bundle = new Bundle();
        bundle.putString("identifier", identifier);
        bundle.putString("url", url);
        // Headers are a flat array of name and value pairs, which HttpRequestTask2 reads two at a
        // time.
        bundle.putStringArray("header", headers);
        bundle.putLong("timeout", timeout);
        HttpRequestTask2 task = new HttpRequestTask2(dispatcher, bundle, callback);
        dispatcher.pendingTasks.offer(task);
        // With ten downloads already running the task just waits in the queue until a finished one
        // calls dispatchNext again.
        dispatcher.dispatchNext();
    }
}
