/*
 * Links the audio session's native side and its audio focus to game state changes. Before a move
 * from state 0 to state 1, it sets up focus, either directly or through the options listener, and
 * creates the native session. When the game enters state 0, or that 0-to-1 move fails, it releases
 * any held focus and destroys the native session.
 */
package com.cocos.game;

import android.os.Bundle;
import android.util.Log;

public final class AudioSessionStateListener implements CocosGameHandleV2.GameStateChangeListener {
    public final GameAudioSession session;
    public final GameSystemJNI gameSystem;

    public AudioSessionStateListener(GameAudioSession session, GameSystemJNI gameSystem) {
        this.session = session;
        this.gameSystem = gameSystem;
    }

    @Override
    public void onStateChanged(int oldState, int iNewState) {
        // Any transition into state 0 tears down: held focus is abandoned first, then the native
        // session is destroyed.
        if (iNewState == 0) {
            if (this.session.focusHeld) {
                GameAudioSession.releaseFocus(this.session);
            }
            this.session.nativeDestroy(gameSystem.getJNIPtr());
        }
    }

    @Override
    public void onFailure(int oldState, int iNewState, Throwable cause) {
        // Only a failed 0-to-1 move undoes what preStateChange set up; other failed transitions
        // leave focus and the native session as they are.
        if (oldState == 0 && iNewState == 1) {
            if (this.session.focusHeld) {
                GameAudioSession.releaseFocus(this.session);
            }
            this.session.nativeDestroy(gameSystem.getJNIPtr());
        }
    }

    @Override
    public void preStateChange(int oldState, int iNewState) {
        if (oldState == 0 && iNewState == 1) {
            if (!this.session.focusHeld) {
                if(this.session.audioOptionsListener != null){
                    Bundle options = new Bundle();
                    options.putBoolean("_rt_audio_mix_with_other", true);
                    options.putBoolean("_rt_audio_speaker_on", true);
                    // The listener receives defaults of mixing and speaker on, plus a handle that
                    // never reports back to native code; focusHeld is not set on this path.
                    this.session.audioOptionsListener.onQueryAudioOptions(new AudioOptionsHandle(this.session, false), options);
                }else{
                    this.session.audioManager.setSpeakerphoneOn(true);
                    this.session.audioManager.setMode(android.media.AudioManager.MODE_NORMAL);
                    boolean res = this.session.requestFocus(true);
                    // focusHeld is set even when the request was refused, so a later teardown
                    // still calls releaseFocus.
                    this.session.focusHeld = true;
                    if (!res) {
                        String msg = "register fail";
                        CocosRuntimeLogJNI.Log(5, "rt_audio_session_java", msg);
                        Log.e("rt_audio_session_java", msg);
                    }
                }
            }
            this.session.nativeCreate(gameSystem.getJNIPtr());
        }
    }
}
