package com.cocos.standin;

import android.content.Context;
import android.content.res.AssetManager;

import okhttp3.OkHttpClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the engine's native GameSystem (com.cocos.game.GameSystemJNI natives): a pointer on
 * construction, and each lifecycle call answered with the engine's state callbacks.
 */
@Implements(className = "com.cocos.game.GameSystemJNI")
public class ShadowGameSystemJNI {
    @RealObject
    protected Object realObject;

    @Implementation
    protected long nativeConstruct(Context context, OkHttpClient client, String apkFilePath, String[] initEnv,
                                   AssetManager assetManager, int displayWidthInPixels, int displayHeightInPixels) {
        long ptr = CocosEngine.newPtr();
        CocosEngine.gameSystems.put(ptr, realObject);
        CocosEngine.record("GameSystemJNI.nativeConstruct", ptr, initEnv, displayWidthInPixels, displayHeightInPixels);
        return ptr;
    }

    @Implementation
    protected boolean nativeCreate(long jniPtr, String[] args) {
        CocosEngine.record("GameSystemJNI.nativeCreate", jniPtr, args);
        return CocosEngine.changeState(realObject, 1);
    }

    @Implementation
    protected boolean nativeStart(long jniPtr, String jsEntryPath, String[] args) {
        CocosEngine.record("GameSystemJNI.nativeStart", jniPtr, jsEntryPath, args);
        return CocosEngine.changeState(realObject, 2);
    }

    @Implementation
    protected boolean nativePlay(long jniPtr) {
        CocosEngine.record("GameSystemJNI.nativePlay", jniPtr);
        return CocosEngine.changeState(realObject, 3);
    }

    @Implementation
    protected boolean nativePause(long jniPtr) {
        CocosEngine.record("GameSystemJNI.nativePause", jniPtr);
        return CocosEngine.changeState(realObject, 2);
    }

    @Implementation
    protected boolean nativeStop(long jniPtr, String reason) {
        CocosEngine.record("GameSystemJNI.nativeStop", jniPtr, reason);
        return CocosEngine.changeState(realObject, 1);
    }

    @Implementation
    protected boolean nativeDestroy(long jniPtr) {
        CocosEngine.record("GameSystemJNI.nativeDestroy", jniPtr);
        return CocosEngine.changeState(realObject, 0);
    }

    @Implementation
    protected void nativeTrimMemory(long jniPtr) {
        CocosEngine.record("GameSystemJNI.nativeTrimMemory", jniPtr);
    }

    @Implementation
    protected void nativeSetMediaPlayerCreatedListener(long jniPtr, boolean needCallback) {
        CocosEngine.record("GameSystemJNI.nativeSetMediaPlayerCreatedListener", jniPtr, needCallback);
    }
}
