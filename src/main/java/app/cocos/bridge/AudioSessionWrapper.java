package app.cocos.bridge;

import com.cocos.game.CocosGameAudioSession;

import engine.GameAudioSession;

/**
 * Wraps a Cocos audio session so it can be passed around as a GameAudioSession.
 */
public final class AudioSessionWrapper implements GameAudioSession {
    public final CocosGameAudioSession audioSession;

    public AudioSessionWrapper(CocosGameAudioSession audioSession) {
        this.audioSession = audioSession;
    }


}
