package app.cocos.bridge;

import com.cocos.game.CocosGameAudioSession;

import gamebridge.AudioSessionHandle;

/**
 * Wraps a Cocos audio session so it can be passed around as an AudioSessionHandle.
 */
public final class AudioSessionWrapper implements AudioSessionHandle {
    public final CocosGameAudioSession audioSession;

    public AudioSessionWrapper(CocosGameAudioSession audioSession) {
        this.audioSession = audioSession;
    }


}
