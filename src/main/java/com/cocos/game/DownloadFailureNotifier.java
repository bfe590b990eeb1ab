package com.cocos.game;

import android.util.Log;

public final class DownloadFailureNotifier {
    public final String tag;
    public final String url;
    public final String path;
    public final DownloadClientJNI client;

    public DownloadFailureNotifier(DownloadClientJNI client, String tag, String url, String path) {
        this.tag = tag;
        this.url = url;
        this.path = path;
        this.client = client;
    }

    public void notifyFailure(int errCode, String errStr) {
        // Holding the client lock keeps nativePointer from changing during the check and the
        // native call. A zero pointer means the failure is dropped.
        synchronized (this.client) {
            if(this.client.nativePointer != 0) {
                String msg = this.tag + " download failure:" + errStr;
                Log.e("rt_download_jni", msg);
                DownloadClientJNI.nativeOnDownloadFailure(this.client.nativePointer, this.url, errCode, errStr);
            }
        }
    }
}
