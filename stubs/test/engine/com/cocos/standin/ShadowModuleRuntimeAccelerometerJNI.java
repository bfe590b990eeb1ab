package com.cocos.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the engine's native accelerometer module (com.cocos.game.ModuleRuntimeAccelerometerJNI natives): keeps the
 * module between nativeCreate and nativeDestroy and records its callbacks.
 */
@Implements(className = "com.cocos.game.ModuleRuntimeAccelerometerJNI")
public class ShadowModuleRuntimeAccelerometerJNI {
    @RealObject
    protected Object realObject;

    @Implementation
    protected void nativeCreate(long jniPtr) {
        CocosEngine.moduleCreated("ModuleRuntimeAccelerometerJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeDestroy(long jniPtr) {
        CocosEngine.moduleDestroyed("ModuleRuntimeAccelerometerJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeAccelerometerChange(long jniPtr, float x, float y, float z) {
        CocosEngine.record("ModuleRuntimeAccelerometerJNI.nativeAccelerometerChange", jniPtr, x, y, z);
    }

    @Implementation
    protected void nativeStartAccelerometerCallComplete(long jniPtr, boolean success) {
        CocosEngine.record("ModuleRuntimeAccelerometerJNI.nativeStartAccelerometerCallComplete", jniPtr, success);
    }

    @Implementation
    protected void nativeStopAccelerometerCallComplete(long jniPtr, boolean success) {
        CocosEngine.record("ModuleRuntimeAccelerometerJNI.nativeStopAccelerometerCallComplete", jniPtr, success);
    }
}
