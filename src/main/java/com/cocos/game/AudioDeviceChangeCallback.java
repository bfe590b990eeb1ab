/*
 * Forwards audio device changes to the game. Both additions and removals re-read the full audio
 * configuration from the helper's AudioManager and push it to the media context, so the device
 * arrays passed in are not used.
 */
package com.cocos.game;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

/**
 * Sends the current audio configuration to the helper's media context whenever an audio device is
 * added or removed.
 */
public final class AudioDeviceChangeCallback extends AudioDeviceCallback {
    public final AudioDeviceCallbackHelper helper;

    public AudioDeviceChangeCallback(AudioDeviceCallbackHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
        notifyConfig();
    }

    @Override
    public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
        notifyConfig();
    }

    /**
     * Does nothing once detach has cleared the media context.
     */
    public void notifyConfig() {
        ModuleMediaContextJNI mediaContext = helper.mediaContext;
        // Both helper fields are read again on each call. The media context is copied to a local
        // first, so one null check covers the call that follows. A null audio manager also skips
        // the update.
        if (mediaContext != null && helper.audioManager != null) {
            mediaContext.mainThreadUpdateAudioConfig(AudioDeviceCallbackHelper.readAudioConfig(helper.audioManager));
        }
    }
}
