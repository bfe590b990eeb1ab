/*
 * Declares the native half of custom commands and script runs, each tied to a native address. It
 * also declares the abstract callbacks that subclasses implement for calls coming back from native
 * code. NativeInit runs once when the class loads.
 */
package com.cocos.game;

import android.os.Bundle;

abstract class CustomCommandJNI {
    public CustomCommandJNI() {}

    public native String NativeOnRunScript(long address, String url, Object callback);

    public native void NativeOnCallCustomCommandComplete(long address, int commandId, boolean result, Bundle args, String errorMsg);

    public abstract void _callCustomCommand(int commandId, Object args);

    public abstract void _onRunScriptComplete(Object callback, boolean result, String data, Bundle args, String errorMsg);

    public abstract void _callCustomCommandSync(Bundle commands, Bundle result);

    public native void nativeCreate(long address);

    public native void nativeDestroy(long address);

    private static native void NativeInit();
    static {
        NativeInit();
    }
}
