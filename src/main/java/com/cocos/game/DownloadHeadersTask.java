/*
 * Passes received response headers to native for one download, using the callback's client and
 * call id.
 */
package com.cocos.game;

// 收到 HTTP 响应头,通知 Native
public final class DownloadHeadersTask implements Runnable {
    public final HttpRequestTask2 manager;
    public final String[] headers;

    public DownloadHeadersTask(HttpRequestTask2 downloadTask,String[] headers) {
        this.manager = downloadTask;
        this.headers = headers;
    }

    @Override
    public final void run() {
        DownloadFailureNotifier callback = manager.callback;
        String[] hd = headers;
        // Reading nativePointer under the client's lock and skipping the call while it is zero
        // keeps headers from going to a cleared native side.
        synchronized (callback.client) {
            if (callback.client.nativePointer != 0L) {
                DownloadClientJNI.nativeOnDownloadHeaders(callback.client.nativePointer, callback.callId, hd);
            }
        }
    }
}
