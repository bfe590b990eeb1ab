package com.cocos.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the engine's native clipboard module (com.cocos.game.ModuleRuntimeClipboardJNI natives): keeps the
 * module between nativeCreate and nativeDestroy and records its callbacks.
 */
@Implements(className = "com.cocos.game.ModuleRuntimeClipboardJNI")
public class ShadowModuleRuntimeClipboardJNI {
    @RealObject
    protected Object realObject;

    @Implementation
    protected void nativeCreate(long jniPtr) {
        CocosEngine.moduleCreated("ModuleRuntimeClipboardJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeDestroy(long jniPtr) {
        CocosEngine.moduleDestroyed("ModuleRuntimeClipboardJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeOnSetClipboardData(long jniPtr, boolean success) {
        CocosEngine.record("ModuleRuntimeClipboardJNI.nativeOnSetClipboardData", jniPtr, success);
    }

    @Implementation
    protected void nativeOnGetClipboardData(long jniPtr, String data) {
        CocosEngine.record("ModuleRuntimeClipboardJNI.nativeOnGetClipboardData", jniPtr, data);
    }
}
