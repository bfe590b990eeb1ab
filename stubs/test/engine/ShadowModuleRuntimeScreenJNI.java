// Stand-in for the engine's native screen module (com.cocos.game.ModuleRuntimeScreenJNI natives): keeps the
// module between nativeCreate and nativeDestroy and records its callbacks.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Replaces the screen module's native methods with Java: create and destroy report to GameEngine,
 * and callbacks are only recorded in EngineCalls.
 */
@Implements(className = "com.cocos.game.ModuleRuntimeScreenJNI", isInAndroidSdk = false)
public class ShadowModuleRuntimeScreenJNI {
    @RealObject
    protected Object realObject;

    @Implementation
    protected void nativeCreate(long jniPtr) {
        GameEngine.moduleCreated("ModuleRuntimeScreenJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeDestroy(long jniPtr) {
        GameEngine.moduleDestroyed("ModuleRuntimeScreenJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeOnUserCaptureScreen(long jniPtr, String filePath) {
        EngineCalls.record("nativeOnUserCaptureScreen", jniPtr, filePath);
    }

    @Implementation
    protected void nativeOnKeepScreenOn(long jniPtr, int callbackId, boolean success) {
        EngineCalls.record("nativeOnKeepScreenOn", jniPtr, callbackId, success);
    }

    @Implementation
    protected void nativeOnScreenBrightness(long jniPtr, int callbackId, boolean success) {
        EngineCalls.record("nativeOnScreenBrightness", jniPtr, callbackId, success);
    }
}
