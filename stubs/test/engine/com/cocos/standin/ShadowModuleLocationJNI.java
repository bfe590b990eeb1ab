package com.cocos.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the engine's native location module (com.cocos.game.ModuleLocationJNI natives): keeps the
 * module between nativeCreate and nativeDestroy and records its callbacks.
 */
@Implements(className = "com.cocos.game.ModuleLocationJNI")
public class ShadowModuleLocationJNI {
    @RealObject
    protected Object realObject;

    @Implementation
    protected void nativeCreate(long jniPtr) {
        CocosEngine.moduleCreated("ModuleLocationJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeDestroy(long jniPtr) {
        CocosEngine.moduleDestroyed("ModuleLocationJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeOnGetLocation(long jniPtr, String jsonStr) {
        CocosEngine.record("ModuleLocationJNI.nativeOnGetLocation", jniPtr, jsonStr);
    }
}
