/*
 * Creates a fresh UploadManager for the client; the enqueue and cancel tasks read
 * uploadClient.client, so this must run first.
 */
package com.cocos.game;

public final class UploadManagerInitTask implements Runnable {
    public final UploadClientJNI uploadClient;

    public UploadManagerInitTask(UploadClientJNI uploadClient) {
        this.uploadClient = uploadClient;
    }

    @Override
    public void run() {
        uploadClient.client = new UploadManager();
    }
}
