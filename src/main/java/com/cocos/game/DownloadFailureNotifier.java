/*
 * Reports a download failure for one call id to native code while holding the client's monitor, so
 * the pointer check and the native call are not interleaved with other code synchronized on the
 * client. A zero pointer skips both the log and the report; expectedMd5 is stored but not read
 * here.
 */
package com.cocos.game;

import android.util.Log;

public final class DownloadFailureNotifier {
    public final String url;
    public final String callId;
    public final String expectedMd5;
    public final DownloadClientJNI client;

    public DownloadFailureNotifier(DownloadClientJNI client, String url, String callId, String expectedMd5) {
        this.url = url;
        this.callId = callId;
        this.expectedMd5 = expectedMd5;
        this.client = client;
    }

    public void notifyFailure(int errCode, String errStr) {
        synchronized (this.client) {
            if(this.client.nativePointer != 0) {
                String msg = this.url + " download failure:" + errStr;
                Log.e("rt_download_jni", msg);
                DownloadClientJNI.nativeOnDownloadFailure(this.client.nativePointer, this.callId, errCode, errStr);
            }
        }
    }
}
