/*
 * Abstract network bridge built on BroadcastReceiver: a subclass registers and unregisters itself
 * for status changes. It sends status JSON through nativeNetworkStatusChange and answers type
 * queries through nativeNetworkOnGetType.
 */
package com.cocos.game;

import android.content.BroadcastReceiver;

abstract class ModuleRuntimeNetworkJNI extends BroadcastReceiver {

    public ModuleRuntimeNetworkJNI() {}

    public native void nativeCreate(long jniPtr);

    public native void nativeDestroy(long jniPtr);

    public native void nativeNetworkStatusChange(long jniPtr, String json);

    public native void nativeNetworkOnGetType(long jniPtr, String networkType);

    public abstract void _registerNetworkStatusReceiver();

    public abstract void _unregisterNetworkStatusReceiver();

    public abstract void _getNetworkType();

    private static native void NativeInit();

    static {
        NativeInit();
    }
    
}
