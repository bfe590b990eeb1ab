// Stand-in for the native engine: receives the XHR callbacks of com.cocos.game.HttpClientImpl (ModuleHttpClientJNI natives) and records them in EngineCalls.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.cocos.game.ModuleHttpClientJNI", isInAndroidSdk = false)
public class ShadowModuleHttpClientJNI {
    @Implementation
    protected void nativeOnRequestStart(long requestTag) {
        EngineCalls.record("nativeOnRequestStart", requestTag);
    }

    @Implementation
    protected void nativeOnResponseStart(long requestTag, String url, int responseCode, String responseMessage, String[] headers) {
        EngineCalls.record("nativeOnResponseStart", requestTag, url, responseCode, responseMessage, headers);
    }

    @Implementation
    protected void nativeOnResponseProgress(long requestTag, long offset, long totalSize, byte[] buf, long bufSize) {
        EngineCalls.record("nativeOnResponseProgress", requestTag, offset, totalSize, buf, bufSize);
    }

    @Implementation
    protected void nativeOnResponseContent(long requestTag) {
        EngineCalls.record("nativeOnResponseContent", requestTag);
    }

    @Implementation
    protected void nativeOnResponseFailure(long requestTag, int statusCode, String reason, int errorCode) {
        EngineCalls.record("nativeOnResponseFailure", requestTag, statusCode, reason, errorCode);
    }

    /**
     * The same shadow on the concrete class the game handle builds: Robolectric binds an object's
     * shadow when the object's own class is constructed, so the subclass must be named too.
     */
    @Implements(className = "com.cocos.game.HttpClientImpl", isInAndroidSdk = false)
    public static class OfHttpClientImpl extends ShadowModuleHttpClientJNI {
    }
}
