package com.cocos.standin;

import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the engine's native game view (com.cocos.game.GameViewJNI natives): a pointer on
 * construction; surface, size, render-callback and touch calls are recorded.
 */
@Implements(className = "com.cocos.game.GameViewJNI")
public class ShadowGameViewJNI {
    @RealObject
    protected Object realObject;

    @Implementation
    protected long nativeConstruct(long systemPtr) {
        long ptr = CocosEngine.newPtr();
        CocosEngine.record("GameViewJNI.nativeConstruct", ptr, systemPtr, realObject);
        return ptr;
    }

    @Implementation
    protected void nativeCreate(long ptr) {
        CocosEngine.record("GameViewJNI.nativeCreate", ptr);
    }

    @Implementation
    protected void nativeDestroy(long ptr) {
        CocosEngine.record("GameViewJNI.nativeDestroy", ptr);
    }

    @Implementation
    protected void nativeInitSize(long ptr, int width, int height) {
        CocosEngine.record("GameViewJNI.nativeInitSize", ptr, width, height);
    }

    @Implementation
    protected void nativeSurfaceCreated(long ptr, Surface surface, int width, int height) {
        CocosEngine.record("GameViewJNI.nativeSurfaceCreated", ptr, surface, width, height);
    }

    @Implementation
    protected void nativeSurfaceChange(long ptr, Surface surface, int tag, int width, int height) {
        CocosEngine.record("GameViewJNI.nativeSurfaceChange", ptr, surface, tag, width, height);
    }

    @Implementation
    protected void nativeSurfaceDestroy(long ptr) {
        CocosEngine.record("GameViewJNI.nativeSurfaceDestroy", ptr);
    }

    @Implementation
    protected void nativeRegisterRenderCallback(long ptr, boolean regist) {
        CocosEngine.record("GameViewJNI.nativeRegisterRenderCallback", ptr, regist);
    }

    @Implementation
    protected static void NativePostTouchEvent(long ptr, int state, int count, int[] ids, float[] data, int[] changedIds) {
        CocosEngine.record("GameViewJNI.NativePostTouchEvent", ptr, state, count, ids, data, changedIds);
    }
}
