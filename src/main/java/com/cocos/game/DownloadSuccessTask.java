package com.cocos.game;

import java.io.File;

// 下载成功,通知 Native
public final class DownloadSuccessTask implements Runnable {
    public final HttpRequestTask2 manager;
    public final File file;
    public final int statusCode;
    public final String[] headers;

    public DownloadSuccessTask(HttpRequestTask2 downloadTask,File file,int statusCode,String[] headers) {
        this.manager = downloadTask;
        this.file = file;
        this.statusCode = statusCode;
        this.headers = headers;
    }

    @Override
    public final void run() {
        // Removing the task from the downloader's maps before scheduling frees its slot, so
        // dispatchNext can start a queued download before native is told.
        manager.dispatcher.runningTasks.remove(manager.identifier);
        manager.dispatcher.futures.remove(manager.identifier);
        manager.dispatcher.dispatchNext();
        DownloadFailureNotifier callback = manager.callback;
        String path = file.getAbsolutePath();
        int statusCode = this.statusCode;
        String[] hd = headers;
        // Holding the client lock keeps nativePtr from being cleared between the zero check and
        // the JNI call.
        synchronized (callback.client) {
            if (callback.client.nativePointer != 0L) {
                DownloadClientJNI.nativeOnDownloadSuccess(callback.client.nativePointer, callback.callId, callback.url, path, statusCode, hd);
            }
        }
    }
}
