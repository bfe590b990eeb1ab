/*
 * Turns one upload request into an UploadTask, appends it to the manager's FIFO queue and tries to
 * start it. It starts right away when fewer than five uploads are active; otherwise it waits until
 * a finished or cancelled upload calls startNextUpload.
 */
package com.cocos.game;

import android.os.Bundle;

/**
 * 添加到上传队列任务
 */
public final class UploadEnqueueTask implements Runnable {
    public final UploadClientJNI uploadClient;
    public final String identifier;
    public final String url;
    public final String filePath;
    public final String formFieldName;
    public final long timeoutMillis;
    public final String[] headers;
    public final String[] formData;
    public final PathRecord callback;

    public UploadEnqueueTask(UploadClientJNI uploadClient, String identifier,
          String url,String filePath, String formFieldName, String[] headers,
          String[] formData, long timeoutMillis, PathRecord callback) {
        this.uploadClient = uploadClient;
        this.identifier = identifier;
        this.url = url;
        this.filePath = filePath;
        this.formFieldName = formFieldName;
        this.headers = headers;
        this.formData = formData;
        this.timeoutMillis = timeoutMillis;
        this.callback = callback;
    }

    @Override
    public void run() {
        UploadManager uploadManager = uploadClient.client;
        // The bundle keys must match the ones the UploadTask constructor reads: formFieldName
        // travels as "name", headers as "header" and the timeout as "timeout". headers and
        // formData are flat name, value arrays.
        Bundle bundle = new Bundle();
        bundle.putString("identifier", this.identifier);
        bundle.putString("url", this.url);
        bundle.putString("filePath", this.filePath);
        bundle.putString("name", this.formFieldName);
        bundle.putStringArray("header", this.headers);
        bundle.putStringArray("formData", this.formData);
        bundle.putLong("timeout", this.timeoutMillis);
        UploadTask task = new UploadTask(uploadManager, bundle, this.callback);
        uploadManager.queue.offer(task);
        uploadManager.startNextUpload();
    }
}
