/*
 * Abstract permission bridge: a subclass implements _onJniAuthorize with a type and an options
 * string, and reports the permission states back through nativeOnAuthorize.
 */
package com.cocos.game;

abstract class ModuleQueryPermissionJNI {
    public ModuleQueryPermissionJNI() {}

    public native void nativeCreate(long jniPtr);
    public native void nativeDestroy(long jniPtr);

    public native void nativeOnAuthorize(long jniPtr, String permissionStates);

    public abstract void _onJniAuthorize(String type, String optionsStr);

    private static native void NativeInit();

    static {
        NativeInit();
    }
}
