// Stand-in for the native engine: receives the subpackage load callbacks of com.cocos.game.SubpackageModule and records them in EngineCalls.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.cocos.game.ModuleRuntimeSubpackageJNI", isInAndroidSdk = false)
public class ShadowModuleRuntimeSubpackageJNI {
    @org.robolectric.annotation.RealObject
    protected Object realObject;

    @Implementation
    protected void nativeCreate(long jniPtr) {
        GameEngine.moduleCreated("ModuleRuntimeSubpackageJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeDestroy(long jniPtr) {
        GameEngine.moduleDestroyed("ModuleRuntimeSubpackageJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeOnLoadSubpackageProgress(long jniPtr, String name, long progress, long total) {
        EngineCalls.record("nativeOnLoadSubpackageProgress", jniPtr, name, progress, total);
    }

    @Implementation
    protected void nativeOnLoadSubpackageFailure(long jniPtr, String name, String error) {
        EngineCalls.record("nativeOnLoadSubpackageFailure", jniPtr, name, error);
    }

    @Implementation
    protected void nativeOnLoadSubpackageSuccess(long jniPtr, String name, String absPath) {
        EngineCalls.record("nativeOnLoadSubpackageSuccess", jniPtr, name, absPath);
    }

    /**
     * The same shadow on the concrete class the game handle builds: Robolectric binds an object's
     * shadow when the object's own class is constructed, so the subclass must be named too.
     */
    @Implements(className = "com.cocos.game.SubpackageModule", isInAndroidSdk = false)
    public static class OfSubpackageModule extends ShadowModuleRuntimeSubpackageJNI {
    }
}
