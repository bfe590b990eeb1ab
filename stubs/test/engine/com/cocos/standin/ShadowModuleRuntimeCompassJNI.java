package com.cocos.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the engine's native compass module (com.cocos.game.ModuleRuntimeCompassJNI natives): keeps the
 * module between nativeCreate and nativeDestroy and records its callbacks.
 */
@Implements(className = "com.cocos.game.ModuleRuntimeCompassJNI")
public class ShadowModuleRuntimeCompassJNI {
    @RealObject
    protected Object realObject;

    @Implementation
    protected void nativeCreate(long jniPtr) {
        CocosEngine.moduleCreated("ModuleRuntimeCompassJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeDestroy(long jniPtr) {
        CocosEngine.moduleDestroyed("ModuleRuntimeCompassJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeCompassChange(long jniPtr, float direction, String accuracy) {
        CocosEngine.record("ModuleRuntimeCompassJNI.nativeCompassChange", jniPtr, direction, accuracy);
    }

    @Implementation
    protected void nativeStartCompassCallComplete(long jniPtr, boolean success) {
        CocosEngine.record("ModuleRuntimeCompassJNI.nativeStartCompassCallComplete", jniPtr, success);
    }

    @Implementation
    protected void nativeStopCompassCallComplete(long jniPtr, boolean success) {
        CocosEngine.record("ModuleRuntimeCompassJNI.nativeStopCompassCallComplete", jniPtr, success);
    }
}
