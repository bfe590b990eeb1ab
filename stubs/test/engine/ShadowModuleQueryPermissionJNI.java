// Stand-in for the native engine: receives the scope authorization answer of com.cocos.game.PermissionJNI and records it in EngineCalls.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.cocos.game.ModuleQueryPermissionJNI", isInAndroidSdk = false)
public class ShadowModuleQueryPermissionJNI {
    @org.robolectric.annotation.RealObject
    protected Object realObject;

    @Implementation
    protected void nativeCreate(long jniPtr) {
        GameEngine.moduleCreated("ModuleQueryPermissionJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeDestroy(long jniPtr) {
        GameEngine.moduleDestroyed("ModuleQueryPermissionJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeOnAuthorize(long jniPtr, String permissionStates) {
        EngineCalls.record("nativeOnAuthorize", jniPtr, permissionStates);
    }

    /**
     * The same shadow on the concrete class the game handle builds: Robolectric binds an object's
     * shadow when the object's own class is constructed, so the subclass must be named too.
     */
    @Implements(className = "com.cocos.game.PermissionJNI", isInAndroidSdk = false)
    public static class OfPermissionJNI extends ShadowModuleQueryPermissionJNI {
    }
}
