// Stand-in for the native engine: receives the network type and status callbacks of com.cocos.game.NetworkStatusMonitor and records them in EngineCalls.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

@Implements(className = "com.cocos.game.ModuleRuntimeNetworkJNI", isInAndroidSdk = false)
public class ShadowModuleRuntimeNetworkJNI extends ShadowBroadcastReceiver {
    @org.robolectric.annotation.RealObject
    protected Object realObject;

    @Implementation
    protected void nativeCreate(long jniPtr) {
        GameEngine.moduleCreated("ModuleRuntimeNetworkJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeDestroy(long jniPtr) {
        GameEngine.moduleDestroyed("ModuleRuntimeNetworkJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeNetworkStatusChange(long jniPtr, String json) {
        EngineCalls.record("nativeNetworkStatusChange", jniPtr, json);
    }

    @Implementation
    protected void nativeNetworkOnGetType(long jniPtr, String networkType) {
        EngineCalls.record("nativeNetworkOnGetType", jniPtr, networkType);
    }

    /**
     * The same shadow on the concrete class the game handle builds: Robolectric binds an object's
     * shadow when the object's own class is constructed, so the subclass must be named too.
     */
    @Implements(className = "com.cocos.game.NetworkStatusMonitor", isInAndroidSdk = false)
    public static class OfNetworkStatusMonitor extends ShadowModuleRuntimeNetworkJNI {
    }
}
