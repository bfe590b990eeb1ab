/*
 * Bridges native upload calls to the main thread. Each entry point wraps its arguments in a task
 * and posts it to a main-looper Handler. Results go back through the static native callbacks,
 * keyed by nativePtr. The static block registers natives through NativeInit on class load. The
 * constructor posts UploadManagerInitTask, which runs before any upload, abort or cancel posted
 * later, since the main looper runs posts in order.
 */
package com.cocos.game;

import android.os.Handler;
import android.os.Looper;

final class UploadClientJNI {
    public UploadManager client;
    public final long nativePtr;
    public final GameSystemJNI system;

    public UploadClientJNI(GameSystemJNI system, long nativePtr) {
        this.nativePtr = nativePtr;
        this.system = system;
        new Handler(Looper.getMainLooper()).post(new UploadManagerInitTask(this));
    }

    static {
        NativeInit();
    }

    private static native void NativeInit();

    // JNI 入口

    private void _upload(String id, String url, String path, String ct, String[] headers, String[] opts, long t) {
        // The record with pointer, id and url is built on the calling thread before the task is
        // posted.
        PathRecord r = new PathRecord(nativePtr, id, url);
        new Handler(Looper.getMainLooper()).post(
                new UploadEnqueueTask(this, id, url, path, ct, headers, opts, t, r));
    }

    private void _abort(String id) {
        new Handler(Looper.getMainLooper()).post(new UploadCancelTask(this, id));
    }

    private void _cancelAllRequest() {
        new Handler(Looper.getMainLooper()).post(new UploadCancelAllTask(this));
    }

    // 回调 C++
    static native void nativeOnUploadFailure(long nativePtr, String uploadTaskId, int errorCode, String errorString);

    static native void nativeOnUploadHeaders(long nativePtr, String uploadTaskId, String[] headers);

    static native void nativeOnUploadProgress(long nativePtr, String uploadTaskId, long totalBytesSent, long totalBytesExpectedToSend);

    static native void nativeOnUploadSuccess(long nativePtr, String uploadTaskId, String responseData, int statusCode, String[] headers);
}
