/*
 * Abstract orientation bridge: a subclass starts or stops an orientation receiver, returns the
 * current orientation, and reports changes through nativeOnDeviceOrientationChange.
 */
package com.cocos.game;

abstract class ModuleRuntimeOrientationJNI {

    public ModuleRuntimeOrientationJNI() {}

    public native void nativeCreate(long jniPtr);

    public native void nativeDestroy(long jniPtr);

    public native void nativeOnDeviceOrientationChange(long jniPtr, int orientation);

    public abstract void _setDeviceOrientationReceiver(boolean start);

    public abstract int _getDeviceOrientation();

    public static native void NativeInit();

    static {
        NativeInit();
    }
}
