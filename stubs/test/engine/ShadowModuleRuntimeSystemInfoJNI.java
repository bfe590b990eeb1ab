// Stand-in for the engine's native system info module (com.cocos.game.ModuleRuntimeSystemInfoJNI natives):
// keeps the module between nativeCreate and nativeDestroy and records its callbacks.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.cocos.game.ModuleRuntimeSystemInfoJNI", isInAndroidSdk = false)
public class ShadowModuleRuntimeSystemInfoJNI {
    @RealObject
    protected Object realObject;

    @Implementation
    protected void nativeCreate(long jniPtr) {
        GameEngine.moduleCreated("ModuleRuntimeSystemInfoJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeDestroy(long jniPtr) {
        GameEngine.moduleDestroyed("ModuleRuntimeSystemInfoJNI", realObject, jniPtr);
    }
}
