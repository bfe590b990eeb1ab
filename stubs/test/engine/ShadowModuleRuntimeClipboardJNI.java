// Stand-in for the engine's native clipboard module (com.cocos.game.ModuleRuntimeClipboardJNI natives): keeps
// the module between nativeCreate and nativeDestroy and records its callbacks.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.cocos.game.ModuleRuntimeClipboardJNI", isInAndroidSdk = false)
public class ShadowModuleRuntimeClipboardJNI {
    @RealObject
    protected Object realObject;

    @Implementation
    protected void nativeCreate(long jniPtr) {
        GameEngine.moduleCreated("ModuleRuntimeClipboardJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeDestroy(long jniPtr) {
        GameEngine.moduleDestroyed("ModuleRuntimeClipboardJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeOnSetClipboardData(long jniPtr, boolean success) {
        EngineCalls.record("nativeOnSetClipboardData", jniPtr, success);
    }

    @Implementation
    protected void nativeOnGetClipboardData(long jniPtr, String data) {
        EngineCalls.record("nativeOnGetClipboardData", jniPtr, data);
    }
}
