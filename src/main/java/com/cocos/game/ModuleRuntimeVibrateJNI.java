/*
 * Posts vibration work to the main thread and declares the native callback that carries the
 * callbackId, success flag and type.
 */
package com.cocos.game;

import android.os.Handler;
import android.os.Looper;

final class ModuleRuntimeVibrateJNI {

    public ModuleRuntimeVibrateJNI() {}

    public static native void NativeInit();

    // JNI Bindings
    static native void nativeVibrateCallComplete(long callbackId, boolean success, long type);

    private static void _Vibrate(GameSystemJNI gameSystem, long type){
        // The VibrateTask always runs on the main looper, whatever thread calls this method.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new VibrateTask(gameSystem, type));
    }

}
