// Stand-in for the engine's native compass module (com.cocos.game.ModuleRuntimeCompassJNI natives): keeps the
// module between nativeCreate and nativeDestroy and records its callbacks.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.cocos.game.ModuleRuntimeCompassJNI", isInAndroidSdk = false)
public class ShadowModuleRuntimeCompassJNI {
    @RealObject
    protected Object realObject;

    @Implementation
    protected void nativeCreate(long jniPtr) {
        GameEngine.moduleCreated("ModuleRuntimeCompassJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeDestroy(long jniPtr) {
        GameEngine.moduleDestroyed("ModuleRuntimeCompassJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeCompassChange(long jniPtr, float direction, String accuracy) {
        EngineCalls.record("nativeCompassChange", jniPtr, direction, accuracy);
    }

    @Implementation
    protected void nativeStartCompassCallComplete(long jniPtr, boolean success) {
        EngineCalls.record("nativeStartCompassCallComplete", jniPtr, success);
    }

    @Implementation
    protected void nativeStopCompassCallComplete(long jniPtr, boolean success) {
        EngineCalls.record("nativeStopCompassCallComplete", jniPtr, success);
    }
}
