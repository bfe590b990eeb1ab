package com.cocos.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the engine's native audio session (com.cocos.game.GameAudioSessionJNI natives): keeps the
 * module between nativeCreate and nativeDestroy and records its callbacks.
 */
@Implements(className = "com.cocos.game.GameAudioSessionJNI")
public class ShadowGameAudioSessionJNI {
    @RealObject
    protected Object realObject;

    @Implementation
    protected void nativeCreate(long jniPtr) {
        CocosEngine.moduleCreated("GameAudioSessionJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeDestroy(long jniPtr) {
        CocosEngine.moduleDestroyed("GameAudioSessionJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeSetVolumeFactor(long jniPtr, float volume) {
        CocosEngine.record("GameAudioSessionJNI.nativeSetVolumeFactor", jniPtr, volume);
    }

    @Implementation
    protected void nativeSetAudioSessionStartOptions(long jniPtr, String[] options) {
        CocosEngine.record("GameAudioSessionJNI.nativeSetAudioSessionStartOptions", jniPtr, options);
    }

    @Implementation
    protected void nativeComplete(long jniPtr, boolean result, String errorMsg) {
        CocosEngine.record("GameAudioSessionJNI.nativeComplete", jniPtr, result, errorMsg);
    }
}
