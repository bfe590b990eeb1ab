/*
 * Abstract screen bridge for keep-screen-on, brightness and capture detection. The keep-on and
 * brightness requests carry a callbackId, which is echoed back with a success flag. A detected
 * capture is reported with its file path.
 */
package com.cocos.game;

abstract class ModuleRuntimeScreenJNI {

    public ModuleRuntimeScreenJNI() {}

    public native void nativeCreate(long jniPtr);

    public native void nativeDestroy(long jniPtr);

    public native void nativeOnUserCaptureScreen(long jniPtr, String filePath);

    public native void nativeOnKeepScreenOn(long jniPtr, int callbackId, boolean success);

    public native void nativeOnScreenBrightness(long jniPtr, int callbackId, boolean success);

    public abstract void _setKeepScreenOn(int callbackId, boolean keepScreenOn);

    public abstract void _setScreenBrightness(int callbackId, float value);

    public abstract float _getScreenBrightness();

    public abstract void _enableCaptureScreen(boolean enable);

    private static native void NativeInit();

    static {
        NativeInit();
    }
}
