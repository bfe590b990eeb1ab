/*
 * Ties an audio session to native code through a native address, sending a volume factor and start
 * options down and a completion result back. Subclasses receive whether to request audio focus and
 * whether to mix with other audio.
 */
package com.cocos.game;

abstract class GameAudioSessionJNI {
    public GameAudioSessionJNI() {}

    public native void nativeCreate(long address);

    public native void nativeDestroy(long address);

    public native void nativeSetVolumeFactor(long address, float volume);

    public native void nativeSetAudioSessionStartOptions(long address, String[] options);

    public native void nativeComplete(long address, boolean result, String errorMsg);

    public abstract void _onSetAudioOptions(boolean shouldRequestAudioFocus, boolean shouldMixWithOthers);

    private static native void NativeInit();
    static {
        NativeInit();
    }
}
