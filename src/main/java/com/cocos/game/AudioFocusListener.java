/*
 * Translates audio focus changes into interruption begin and end events through the shared
 * GameRuntimeState.
 */
package com.cocos.game;

import android.media.AudioManager;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final GameRuntimeState manager;

    public AudioFocusListener(GameRuntimeState manager) {
        this.manager = manager;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        // Focus losses (-3, -2, -1) set the flag and gains (1, 3) clear it; any other value keeps
        // the previous flag, yet an event is still sent for it.
        if (focusChange == -3 || focusChange == -2 || focusChange == -1) {
            this.manager.audioInterrupted = true;
        } else if (focusChange == 1 || focusChange == 3) {
            this.manager.audioInterrupted = false;
        }
        if (this.manager.audioInterrupted) {
            this.manager.appLevelEvent.audioInterruptionBegin();
        } else {
            this.manager.appLevelEvent.audioInterruptionEnd();
        }
    }
}
