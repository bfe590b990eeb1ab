/*
 * Abstract clipboard bridge: a subclass implements set and get. It reports a write's success
 * through nativeOnSetClipboardData and the text read through nativeOnGetClipboardData.
 */
package com.cocos.game;

abstract class ModuleRuntimeClipboardJNI {

    public ModuleRuntimeClipboardJNI() {}

    public native void nativeCreate(long jniPtr);
    public native void nativeDestroy(long jniPtr);

    public native void nativeOnSetClipboardData(long jniPtr, boolean success);
    public native void nativeOnGetClipboardData(long jniPtr, String data);

    public abstract void _setClipboardData(String data);

    public abstract void _getClipboardData();

    public static native void NativeInit();
    
    static {
        NativeInit();
    }
    
}
