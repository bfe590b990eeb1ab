// Stand-in for the native engine: receives the download callbacks of com.cocos.game.DownloadClientJNI and records them in EngineCalls.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.cocos.game.DownloadClientJNI", isInAndroidSdk = false)
public class ShadowDownloadClientJNI {
    @Implementation
    protected static void nativeOnDownloadHeaders(long pointer, String call, String[] headers) {
        EngineCalls.record("nativeOnDownloadHeaders", pointer, call, headers);
    }

    @Implementation
    protected static void nativeOnDownloadProgress(long pointer, String call, long received, long total) {
        EngineCalls.record("nativeOnDownloadProgress", pointer, call, received, total);
    }

    @Implementation
    protected static void nativeOnDownloadSuccess(long pointer, String call, String url, String path, int statusCode, String[] headers) {
        EngineCalls.record("nativeOnDownloadSuccess", pointer, call, url, path, statusCode, headers);
    }

    @Implementation
    protected static void nativeOnDownloadFailure(long pointer, String call, int errorCode, String errorMsg) {
        EngineCalls.record("nativeOnDownloadFailure", pointer, call, errorCode, errorMsg);
    }
}
