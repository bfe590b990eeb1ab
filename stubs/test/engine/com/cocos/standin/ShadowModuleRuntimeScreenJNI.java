package com.cocos.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the engine's native screen module (com.cocos.game.ModuleRuntimeScreenJNI natives): keeps the
 * module between nativeCreate and nativeDestroy and records its callbacks.
 */
@Implements(className = "com.cocos.game.ModuleRuntimeScreenJNI")
public class ShadowModuleRuntimeScreenJNI {
    @RealObject
    protected Object realObject;

    @Implementation
    protected void nativeCreate(long jniPtr) {
        CocosEngine.moduleCreated("ModuleRuntimeScreenJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeDestroy(long jniPtr) {
        CocosEngine.moduleDestroyed("ModuleRuntimeScreenJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeOnUserCaptureScreen(long jniPtr, String filePath) {
        CocosEngine.record("ModuleRuntimeScreenJNI.nativeOnUserCaptureScreen", jniPtr, filePath);
    }

    @Implementation
    protected void nativeOnKeepScreenOn(long jniPtr, int callbackId, boolean success) {
        CocosEngine.record("ModuleRuntimeScreenJNI.nativeOnKeepScreenOn", jniPtr, callbackId, success);
    }

    @Implementation
    protected void nativeOnScreenBrightness(long jniPtr, int callbackId, boolean success) {
        CocosEngine.record("ModuleRuntimeScreenJNI.nativeOnScreenBrightness", jniPtr, callbackId, success);
    }
}
