// Stand-in for the engine's native accelerometer module (com.cocos.game.ModuleRuntimeAccelerometerJNI
// natives): keeps the module between nativeCreate and nativeDestroy and records its callbacks.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.cocos.game.ModuleRuntimeAccelerometerJNI", isInAndroidSdk = false)
public class ShadowModuleRuntimeAccelerometerJNI {
    @RealObject
    protected Object realObject;

    @Implementation
    protected void nativeCreate(long jniPtr) {
        GameEngine.moduleCreated("ModuleRuntimeAccelerometerJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeDestroy(long jniPtr) {
        GameEngine.moduleDestroyed("ModuleRuntimeAccelerometerJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeAccelerometerChange(long jniPtr, float x, float y, float z) {
        EngineCalls.record("nativeAccelerometerChange", jniPtr, x, y, z);
    }

    @Implementation
    protected void nativeStartAccelerometerCallComplete(long jniPtr, boolean success) {
        EngineCalls.record("nativeStartAccelerometerCallComplete", jniPtr, success);
    }

    @Implementation
    protected void nativeStopAccelerometerCallComplete(long jniPtr, boolean success) {
        EngineCalls.record("nativeStopAccelerometerCallComplete", jniPtr, success);
    }
}
