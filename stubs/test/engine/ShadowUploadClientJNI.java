// Stand-in for the native engine: receives the upload callbacks of com.cocos.game.UploadClientJNI and records them in EngineCalls.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Replaces the upload client's static native callbacks with Java that only records each call and
 * its arguments in EngineCalls.
 */
@Implements(className = "com.cocos.game.UploadClientJNI", isInAndroidSdk = false)
public class ShadowUploadClientJNI {
    @Implementation
    protected static void nativeOnUploadHeaders(long nativePtr, String id, String[] headers) {
        EngineCalls.record("nativeOnUploadHeaders", nativePtr, id, headers);
    }

    @Implementation
    protected static void nativeOnUploadProgress(long nativePtr, String id, long sent, long total) {
        EngineCalls.record("nativeOnUploadProgress", nativePtr, id, sent, total);
    }

    @Implementation
    protected static void nativeOnUploadSuccess(long nativePtr, String id, String responseData, int statusCode, String[] headers) {
        EngineCalls.record("nativeOnUploadSuccess", nativePtr, id, responseData, statusCode, headers);
    }

    @Implementation
    protected static void nativeOnUploadFailure(long nativePtr, String id, int errorCode, String errorString) {
        EngineCalls.record("nativeOnUploadFailure", nativePtr, id, errorCode, errorString);
    }
}
