package com.cocos.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the engine's native device orientation module (com.cocos.game.ModuleRuntimeOrientationJNI natives): keeps the
 * module between nativeCreate and nativeDestroy and records its callbacks.
 */
@Implements(className = "com.cocos.game.ModuleRuntimeOrientationJNI")
public class ShadowModuleRuntimeOrientationJNI {
    @RealObject
    protected Object realObject;

    @Implementation
    protected void nativeCreate(long jniPtr) {
        CocosEngine.moduleCreated("ModuleRuntimeOrientationJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeDestroy(long jniPtr) {
        CocosEngine.moduleDestroyed("ModuleRuntimeOrientationJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeOnDeviceOrientationChange(long jniPtr, int orientation) {
        CocosEngine.record("ModuleRuntimeOrientationJNI.nativeOnDeviceOrientationChange", jniPtr, orientation);
    }
}
