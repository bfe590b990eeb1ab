package com.cocos.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the engine's native keyboard module (com.cocos.game.ModuleKeyboardJNI natives): keeps the
 * module between nativeCreate and nativeDestroy and records its callbacks.
 */
@Implements(className = "com.cocos.game.ModuleKeyboardJNI")
public class ShadowModuleKeyboardJNI {
    @RealObject
    protected Object realObject;

    @Implementation
    protected void nativeCreate(long jniPtr) {
        CocosEngine.moduleCreated("ModuleKeyboardJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeDestroy(long jniPtr) {
        CocosEngine.moduleDestroyed("ModuleKeyboardJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeOnInputChanged(long jniPtr, String content) {
        CocosEngine.record("ModuleKeyboardJNI.nativeOnInputChanged", jniPtr, content);
    }

    @Implementation
    protected void nativeOnConfirm(long jniPtr, String content) {
        CocosEngine.record("ModuleKeyboardJNI.nativeOnConfirm", jniPtr, content);
    }

    @Implementation
    protected void nativeOnComplete(long jniPtr, String content) {
        CocosEngine.record("ModuleKeyboardJNI.nativeOnComplete", jniPtr, content);
    }
}
