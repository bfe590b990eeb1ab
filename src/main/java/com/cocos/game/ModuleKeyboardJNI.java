/*
 * Abstract bridge for the soft keyboard: the static block runs NativeInit when the class loads,
 * subclasses implement show, update and hide, and the native methods pass the handle and current
 * text on input change, confirm and completion.
 */
package com.cocos.game;

abstract class ModuleKeyboardJNI {
    static {
        NativeInit();
    }

    public ModuleKeyboardJNI() {
    }

    private static native void NativeInit();

    public abstract void _show(String extractData, String hint, String confirmLabel, int maxInputLength, boolean isMultiline, boolean allowInputConfirmHold);

    public abstract void _updateContent(String content);

    public abstract void _hide();

    public native void nativeCreate(long handle);

    public native void nativeDestroy(long handle);

    public native void nativeOnInputChanged(long handle, String content);

    public native void nativeOnConfirm(long handle, String content);

    public native void nativeOnComplete(long handle, String content);
}
