// Stand-in for the engine's native app-level event module (com.cocos.game.ModuleRuntimeAppLevelEventJNI
// natives): keeps the module between nativeCreate and nativeDestroy and records its callbacks.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.cocos.game.ModuleRuntimeAppLevelEventJNI", isInAndroidSdk = false)
public class ShadowModuleRuntimeAppLevelEventJNI {
    @RealObject
    protected Object realObject;

    @Implementation
    protected void nativeCreate(long jniPtr) {
        GameEngine.moduleCreated("ModuleRuntimeAppLevelEventJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeDestroy(long jniPtr) {
        GameEngine.moduleDestroyed("ModuleRuntimeAppLevelEventJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeAudioInterruptionBegin(long jniPtr) {
        EngineCalls.record("nativeAudioInterruptionBegin", jniPtr);
    }

    @Implementation
    protected void nativeAudioInterruptedEnd(long jniPtr) {
        EngineCalls.record("nativeAudioInterruptedEnd", jniPtr);
    }
}
