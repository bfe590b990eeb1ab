/*
 * Abstract subpackage loader: a subclass implements _loadSubpackage. It reports progress, failure
 * with an error string, or success with the absolute path through the matching native callbacks,
 * each tagged with the package name.
 */
package com.cocos.game;

abstract class ModuleRuntimeSubpackageJNI {

    public ModuleRuntimeSubpackageJNI() {}

    public native void nativeCreate(long jniPtr);

    public native void nativeDestroy(long jniPtr);

    public native void nativeOnLoadSubpackageProgress(long jniPtr, String packageName, long profress, long totalBytesWritten);

    public native void nativeOnLoadSubpackageFailure(long jniPtr, String packageName, String error);

    public native void nativeOnLoadSubpackageSuccess(long jniPtr, String packageName, String absPath);

    public abstract void _loadSubpackage(String name, String absPath);

    public static native void NativeInit();

    static {
        NativeInit();
    }
}
