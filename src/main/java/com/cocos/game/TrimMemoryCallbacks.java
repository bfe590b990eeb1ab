/*
 * Logs each component callback. Low-memory and trim-memory notices are forwarded to the same
 * native trim call on the game system's pointer.
 */
package com.cocos.game;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.util.Log;

/**
 * 内存不足或 trim memory 时通知原生层进行清理
 */
public final class TrimMemoryCallbacks implements ComponentCallbacks2 {
    public final GameSystemJNI system;

    public TrimMemoryCallbacks(GameSystemJNI system) {
        this.system = system;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        String message = "cal onConfigurationChanged function is empty implementation";
        CocosRuntimeLogJNI.Log(4, "rt_game_system_jni", message);
        Log.w("rt_game_system_jni", message);
    }

    @Override
    public final void onLowMemory() {
        String message = "On low memory!";
        CocosRuntimeLogJNI.Log(4, "rt_game_system_jni", message);
        Log.w("rt_game_system_jni", message);
        this.system.nativeTrimMemory(system.nativePtr);
    }

    @Override
    public final void onTrimMemory(int level) {
        String message = "On trim memory!";
        CocosRuntimeLogJNI.Log(4, "rt_game_system_jni", message);
        Log.w("rt_game_system_jni", message);
        this.system.nativeTrimMemory(system.nativePtr);
    }
}
