/*
 * Abstract bridge for the HTTP client module: subclasses implement send and abort, and the native
 * methods report request start, response start, progress, content completion and failure, each
 * keyed by the request tag.
 */
package com.cocos.game;

import java.lang.ref.WeakReference;

abstract class ModuleHttpClientJNI {
    public static native void NativeInit();

    public abstract void _send(final Object sharedLock, final long requestTag, final String method, final String url, final long timeoutMs, final String[] extraHeaders, final byte[] payload);

    public abstract void _abort(long requestTag);

    public native void nativeOnRequestStart(long requestTag);

    public native void nativeOnResponseFailure(long requestTag, int statusCode, String reason, int errorCode);

    public native void nativeOnResponseProgress(long requestTag, long offset, long totalSize, byte[] buf, long bufSize);

    public native void nativeOnResponseContent(long requestTag);

    public native void nativeOnResponseStart(long requestTag, String url, int responseCode, String responseMessage, String[] extraHeaders);

    public ModuleHttpClientJNI() {
    }

    /**
     * Returns the HttpClientImpl held only weakly, and creates a new one once the old one has been
     * garbage collected. Locking on HttpClientImpl.class stops concurrent callers from creating
     * two instances.
     */
    private static ModuleHttpClientJNI _GetInstance() {
        synchronized (HttpClientImpl.class) {
            HttpClientImpl impl = HttpClientImpl.currentInstance.get();
            if (null != impl) {
                return impl;
            }

            impl = new HttpClientImpl();
            HttpClientImpl.currentInstance = new WeakReference<>(impl);
            return impl;
        }
    }
}
