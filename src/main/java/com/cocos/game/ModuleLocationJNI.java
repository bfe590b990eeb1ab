/*
 * Abstract bridge for location: a subclass implements _getLocation and reports the result back
 * through nativeOnGetLocation as a JSON string, paired with the native pointer.
 */
package com.cocos.game;

abstract class ModuleLocationJNI {

    public ModuleLocationJNI() {}

    public native void nativeCreate(long ptr);
    public native void nativeDestroy(long ptr);

    public native void nativeOnGetLocation(long ptr, String jsonStr);

    public abstract void _getLocation(String type, boolean highAccuracyExpected, boolean isGCJ02, long cppPtr);

    private static native void NativeInit();

    static {
        NativeInit();
    }

}
