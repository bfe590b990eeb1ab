// Stand-in for the native engine: receives the network type and status callbacks of com.cocos.game.NetworkStatusMonitor and records them in EngineCalls.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.cocos.game.ModuleRuntimeNetworkJNI", isInAndroidSdk = false)
public class ShadowModuleRuntimeNetworkJNI {
    @Implementation
    protected void nativeNetworkStatusChange(long jniPtr, String json) {
        EngineCalls.record("nativeNetworkStatusChange", jniPtr, json);
    }

    @Implementation
    protected void nativeNetworkOnGetType(long jniPtr, String networkType) {
        EngineCalls.record("nativeNetworkOnGetType", jniPtr, networkType);
    }
}
