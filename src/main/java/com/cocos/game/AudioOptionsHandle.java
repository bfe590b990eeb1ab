/*
 * Completion handle handed to an audio options listener. complete passes the listener's result and
 * reason to native code only when the handle was built with notify set to true.
 */
package com.cocos.game;

public final class AudioOptionsHandle implements CocosGameAudioSession.GameQueryAudioOptionsHandle {
    public final GameAudioSession session;
    public final boolean notifyResult;

    public AudioOptionsHandle(GameAudioSession session, boolean notify) {
        this.session = session;
        this.notifyResult = notify;
    }

    @Override
    public void complete(boolean result, String reason) {
        if(this.notifyResult) {
            session.nativeComplete(this.session.gameSystem.getJNIPtr(), result, reason);
        }
    }
}
