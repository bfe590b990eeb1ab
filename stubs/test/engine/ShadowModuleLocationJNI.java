// Stand-in for the engine's native location module (com.cocos.game.ModuleLocationJNI natives): keeps the
// module between nativeCreate and nativeDestroy and records its callbacks.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.cocos.game.ModuleLocationJNI", isInAndroidSdk = false)
public class ShadowModuleLocationJNI {
    @RealObject
    protected Object realObject;

    @Implementation
    protected void nativeCreate(long jniPtr) {
        GameEngine.moduleCreated("ModuleLocationJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeDestroy(long jniPtr) {
        GameEngine.moduleDestroyed("ModuleLocationJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeOnGetLocation(long jniPtr, String jsonStr) {
        EngineCalls.record("nativeOnGetLocation", jniPtr, jsonStr);
    }
}
