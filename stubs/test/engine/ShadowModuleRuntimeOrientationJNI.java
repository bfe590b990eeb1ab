// Stand-in for the engine's native device orientation module (com.cocos.game.ModuleRuntimeOrientationJNI
// natives): keeps the module between nativeCreate and nativeDestroy and records its callbacks.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.cocos.game.ModuleRuntimeOrientationJNI", isInAndroidSdk = false)
public class ShadowModuleRuntimeOrientationJNI {
    @RealObject
    protected Object realObject;

    @Implementation
    protected void nativeCreate(long jniPtr) {
        GameEngine.moduleCreated("ModuleRuntimeOrientationJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeDestroy(long jniPtr) {
        GameEngine.moduleDestroyed("ModuleRuntimeOrientationJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeOnDeviceOrientationChange(long jniPtr, int orientation) {
        EngineCalls.record("nativeOnDeviceOrientationChange", jniPtr, orientation);
    }
}
