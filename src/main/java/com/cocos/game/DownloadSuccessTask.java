package com.cocos.game;

import java.io.File;

// 下载成功,通知 Native
public final class DownloadSuccessTask implements Runnable {
    public final DownloadTask manager;
    public final File file;
    public final int requestId;
    public final String[] headers;

    public DownloadSuccessTask(DownloadTask downloadTask,File file,int id,String[] ss) {
        this.manager = downloadTask;
        this.file = file;
        this.requestId = id;
        this.headers = ss;
    }

    @Override
    public final void run() {
        // Removing the task from the downloader's maps before scheduling frees its slot, so
        // scheduleNext can start a queued download before native is told.
        manager.downloader.tasks.remove(manager.taskId);
        manager.downloader.calls.remove(manager.taskId);
        manager.downloader.scheduleNext();
        DownloadCallback callback = manager.callback;
        String path = file.getAbsolutePath();
        int requestId = this.requestId;
        String[] hd = headers;
        // Holding the client lock keeps nativePtr from being cleared between the zero check and
        // the JNI call.
        synchronized (callback.client) {
            if (callback.client.nativePtr != 0L) {
                DownloadClientJNI.nativeOnDownloadSuccess(callback.client.nativePtr, callback.taskId, path, callback.url, requestId, hd);
            }
        }
    }
}
