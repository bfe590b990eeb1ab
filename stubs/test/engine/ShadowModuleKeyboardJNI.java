// Stand-in for the engine's native keyboard module (com.cocos.game.ModuleKeyboardJNI natives): keeps the
// module between nativeCreate and nativeDestroy and records its callbacks.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.cocos.game.ModuleKeyboardJNI", isInAndroidSdk = false)
public class ShadowModuleKeyboardJNI {
    @RealObject
    protected Object realObject;

    @Implementation
    protected void nativeCreate(long jniPtr) {
        GameEngine.moduleCreated("ModuleKeyboardJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeDestroy(long jniPtr) {
        GameEngine.moduleDestroyed("ModuleKeyboardJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeOnInputChanged(long jniPtr, String content) {
        EngineCalls.record("nativeOnInputChanged", jniPtr, content);
    }

    @Implementation
    protected void nativeOnConfirm(long jniPtr, String content) {
        EngineCalls.record("nativeOnConfirm", jniPtr, content);
    }

    @Implementation
    protected void nativeOnComplete(long jniPtr, String content) {
        EngineCalls.record("nativeOnComplete", jniPtr, content);
    }
}
