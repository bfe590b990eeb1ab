/*
 * Abstract bridge whose subclass returns system information as a string for a given context id.
 */
package com.cocos.game;

abstract class ModuleRuntimeSystemInfoJNI {

    public ModuleRuntimeSystemInfoJNI() {}

    public native void nativeCreate(long jniPtr);

    public native void nativeDestroy(long jniPtr);

    public abstract String _getSystemInfo(int contextId);

    public static native void NativeInit();

    static {
        NativeInit();
    }
}
