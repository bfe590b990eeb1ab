/*
 * Forwards a download's received and total byte counts to native code, using the client's native
 * pointer and the call id from the task's callback.
 */
package com.cocos.game;

public final class DownloadProgressTask implements Runnable {

    public final HttpRequestTask2 owner;
    public final long received;
    public final long total;

    public DownloadProgressTask(HttpRequestTask2 owner, long received, long total) {
        this.owner = owner;
        this.received = received;
        this.total = total;
    }

    @Override
    public void run() {
        DownloadFailureNotifier callback = owner.callback;
        // Locking the client covers both the pointer check and the native call, so code that also
        // locks the client cannot clear the pointer between them.
        synchronized (callback.client) {
            // 原生句柄为 0 时不再回调
            if (callback.client.nativePointer != 0L) {
                DownloadClientJNI.nativeOnDownloadProgress(callback.client.nativePointer, callback.callId,
                        received, total);
            }
        }
    }
}
