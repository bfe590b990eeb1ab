/*
 * Abstract compass bridge. A subclass implements start, stop and enable/disable of change events.
 * It reports each direction with an accuracy string through nativeCompassChange and the outcome of
 * start and stop through the complete callbacks.
 */
package com.cocos.game;

abstract class ModuleRuntimeCompassJNI {

    public ModuleRuntimeCompassJNI() {}

    public native void nativeCreate(long jniPtr);

    public native void nativeDestroy(long jniPtr);

    public native void nativeCompassChange(long jniPtr, float direction, String accuracy);

    public native void nativeStartCompassCallComplete(long jniPtr, boolean success);

    public native void nativeStopCompassCallComplete(long jniPtr, boolean success);

    public abstract void _startCompass();

    public abstract void _stopCompass();

    public abstract void _compassChangeEnable(boolean enable);

    private static native void NativeInit();

    static {
        NativeInit();
    }
    
}
