/*
 * Abstract bridge for the debug module: loading the class runs NativeInit once, subclasses
 * implement the underscore-prefixed operations, and each native method takes the handle to act on,
 * some with a cache pointer as well.
 */
package com.cocos.game;

abstract class ModuleDebuggableJNI {

    static {
        NativeInit();
    }

    public ModuleDebuggableJNI() {
    }

    private static native void NativeInit();

    public abstract void _enableDebuggable(boolean enabled, long enableDrawID, int msgCacheSize, int reportWBsInterval);

    public abstract void _updateDebugFPS(String tips);

    public abstract void _notifyMsg(long pMessage);

    public native long nativeCreate(long nativeHandle);

    public native void nativeDestroy(long nativeHandle, long pCache);

    public native void nativeEnableFPSCallback(long nativeHandle, long fpsMessage, boolean enabled);

    public native void nativeEnableDebugViewComplete(long nativeHandle, int[] vec);

    public native String[] nativeGetLogs(long nativeHandle, long pCache);

}
