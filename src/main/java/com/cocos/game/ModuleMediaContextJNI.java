/*
 * Links a native media context, identified by nativePointer, to an AudioDeviceCallbackHelper.
 * Registering attaches this object as the helper's listener and returns the buffer that attach
 * gives back. Audio config updates delivered to mainThreadUpdateAudioConfig are passed to native
 * code along with nativePointer.
 */
package com.cocos.game;

import java.nio.ByteBuffer;

public class ModuleMediaContextJNI implements AudioConfigListener {
    public final long nativePointer;
    public final AudioDeviceCallbackHelper audioDeviceHelper;

    public ModuleMediaContextJNI(long nativePointer, GameSystemJNI system) {
        this.nativePointer = nativePointer;
        this.audioDeviceHelper = new AudioDeviceCallbackHelper(system);
    }

    private ByteBuffer _registerAudioDeviceCallback() {
        return audioDeviceHelper.attach(this);
    }

    private void _unregisterAudioDeviceCallback() {
        audioDeviceHelper.detach();
    }

    @Override
    public void mainThreadUpdateAudioConfig(ByteBuffer audioConfig) {
        nativeMainThreadUpdateAudioConfig(nativePointer, audioConfig);
    }

    private native void nativeMainThreadUpdateAudioConfig(long nativePointer, ByteBuffer data);

    public static native void NativeInit();

    static {
        // Loading this class triggers ModuleMediaExtractorJNI.NativeInit.
        ModuleMediaExtractorJNI.NativeInit();
    }
}
