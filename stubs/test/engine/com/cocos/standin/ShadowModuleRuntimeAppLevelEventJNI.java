package com.cocos.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the engine's native app-level event module (com.cocos.game.ModuleRuntimeAppLevelEventJNI natives): keeps the
 * module between nativeCreate and nativeDestroy and records its callbacks.
 */
@Implements(className = "com.cocos.game.ModuleRuntimeAppLevelEventJNI")
public class ShadowModuleRuntimeAppLevelEventJNI {
    @RealObject
    protected Object realObject;

    @Implementation
    protected void nativeCreate(long jniPtr) {
        CocosEngine.moduleCreated("ModuleRuntimeAppLevelEventJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeDestroy(long jniPtr) {
        CocosEngine.moduleDestroyed("ModuleRuntimeAppLevelEventJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeAudioInterruptionBegin(long jniPtr) {
        CocosEngine.record("ModuleRuntimeAppLevelEventJNI.nativeAudioInterruptionBegin", jniPtr);
    }

    @Implementation
    protected void nativeAudioInterruptedEnd(long jniPtr) {
        CocosEngine.record("ModuleRuntimeAppLevelEventJNI.nativeAudioInterruptedEnd", jniPtr);
    }
}
