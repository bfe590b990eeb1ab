/*
 * Abstract accelerometer bridge. A subclass implements start (with callbackId and interval), stop,
 * and enable/disable of change events. It reports readings as x, y, z through
 * nativeAccelerometerChange and the outcome of start and stop through the matching complete
 * callbacks.
 */
package com.cocos.game;

abstract class ModuleRuntimeAccelerometerJNI {

    public ModuleRuntimeAccelerometerJNI() {}

    public native void nativeCreate(long jniPtr);

    public native void nativeDestroy(long jniPtr);

    public native void nativeAccelerometerChange(long jniPtr, float x, float y, float z);

    public native void nativeStartAccelerometerCallComplete(long jniPtr, boolean success);

    public native void nativeStopAccelerometerCallComplete(long jniPtr, boolean success);

    public abstract void _startAccelerometer(int callbackId, int interval);

    public abstract void _stopAccelerometer();

    public abstract void _accelerometerChangeEnable(boolean enable);

    private static native void NativeInit();

    static {
        NativeInit();
    }

}
