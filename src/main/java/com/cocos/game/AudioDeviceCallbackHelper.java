/*
 * Reports the device's output audio configuration to the media context and watches for audio
 * device changes. attach stores the media context and fetches the AudioManager through a weakly
 * held game system. On API 23 and above it registers a device callback, and it returns a buffer
 * with the current sample rate and frames per buffer. detach clears the context and unregisters
 * the callback.
 */
package com.cocos.game;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class AudioDeviceCallbackHelper {
    /**
     * Held weakly so this helper does not keep the game system alive; attach returns null once it
     * is collected.
     */
    public final WeakReference systemRef;
    public AudioManager audioManager = null;
    public AudioDeviceChangeCallback deviceCallback = null;
    public ModuleMediaContextJNI mediaContext = null;

    public AudioDeviceCallbackHelper(GameSystemJNI system) {
        this.systemRef = new WeakReference(system);
    }

    public final ByteBuffer attach(ModuleMediaContextJNI mediaContext) {
        this.mediaContext = mediaContext;
        if (audioManager == null) {
            GameSystemJNI system = (GameSystemJNI) systemRef.get();
            if (system == null) {
                return null;
            }
            audioManager = (AudioManager) (system.context.getSystemService(Context.AUDIO_SERVICE));
            if (audioManager == null) {
                return null;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (deviceCallback == null) {
                deviceCallback = new AudioDeviceChangeCallback(this);
            }
            audioManager.registerAudioDeviceCallback(deviceCallback, new Handler(Looper.getMainLooper()));
        }
        return readAudioConfig(audioManager);
    }

    public final void detach() {
        mediaContext = null;
        if (audioManager != null && deviceCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.unregisterAudioDeviceCallback(deviceCallback);
        }
    }

    public static ByteBuffer readAudioConfig(AudioManager audioManager) {
        //音频配置采样率(int) + 封包大小(int)
        ByteBuffer buffer = ByteBuffer.allocateDirect(16 * 4);
        ByteOrder order = ByteOrder.nativeOrder();
        buffer.order(order);
        try {
            int sampleRate = Integer.parseInt(audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE));
            int frameSize = Integer.parseInt(audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER));
            buffer.putInt(sampleRate);
            buffer.putInt(frameSize);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            buffer = null;
        }
        return buffer;
    }
}
