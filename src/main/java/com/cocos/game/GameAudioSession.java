/*
 * Java side of the game's audio session: it holds the AudioManager, the audio focus state and the
 * mute and volume settings, and passes option and volume changes to native methods through
 * gameSystem's JNI pointer. An option change goes either to a registered
 * GameQueryAudioOptionsListener, which answers through an AudioOptionsHandle, or is applied
 * directly to the AudioManager. An AudioSessionStateListener registered in the constructor gets
 * and releases focus around game state changes through requestFocus and releaseFocus, with
 * focusHeld marking whether focus is held.
 */
package com.cocos.game;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class GameAudioSession extends GameAudioSessionJNI implements CocosGameAudioSession {
    public final GameSystemJNI gameSystem;
    public final AudioManager audioManager;
    public final AudioInterruptionHost interruptionHost;
    /**
     * mixWithOther and speakerOn start true and record the last values applied on the path without
     * a listener.
     */
    public boolean mixWithOther = true;
    public boolean interrupted = false;
    public boolean muted;
    public final AudioManager.OnAudioFocusChangeListener focusListener;
    public GameQueryAudioOptionsListener audioOptionsListener;
    /**
     * Set by the state listener after its focus request and cleared by releaseFocus; requestFocus
     * reads it but does not change it.
     */
    public boolean focusHeld = false;
    public boolean speakerOn = true;
    public float volumeFactor = 1.f;

    public GameAudioSession(GameSystemJNI gameSystem, AudioManager.OnAudioFocusChangeListener focusListener, AudioInterruptionHost interruptionHost) {
        this.gameSystem = gameSystem;
        this.interruptionHost = interruptionHost;
        this.focusListener = focusListener;
        this.audioManager = (AudioManager) (gameSystem.context.getSystemService(Context.AUDIO_SERVICE));
        gameSystem.addGameStateChangeListener(new AudioSessionStateListener(this, gameSystem));
    }

    @Override
    public final void _onSetAudioOptions(boolean speakerOn, boolean mixWithOther){
        // With a listener, the requested values go out in a bundle with a notifying handle, so
        // native completion waits for the listener's complete call; the fields here are not
        // updated on this path.
        if(this.audioOptionsListener != null){
            Bundle options = new Bundle();
            options.putBoolean("_rt_audio_mix_with_other", mixWithOther);
            options.putBoolean("_rt_audio_speaker_on", speakerOn);
            this.audioOptionsListener.onQueryAudioOptions(new AudioOptionsHandle(this, true), options);
        }else{
            boolean res = true;
            if (this.speakerOn != speakerOn) {
                this.speakerOn = speakerOn;
                audioManager.setSpeakerphoneOn(this.speakerOn);
                // Speaker on uses MODE_NORMAL and speaker off uses MODE_IN_COMMUNICATION.
                if (this.speakerOn) {
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                } else {
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                }
            }
            // res is false only when a changed mixWithOther does not get focus.
            if(this.mixWithOther != mixWithOther){
                this.mixWithOther = mixWithOther;
                res = requestFocus(mixWithOther);
            }
            // Native code is completed once per call here; for example, switching mixWithOther
            // from true to false requests full gain, and a refusal reports false with the message.
            nativeComplete(this.gameSystem.getJNIPtr(), res, res ? "" : "failed to change mixWithOther");
        }
    }
    /**
     * Drops any held focus first, then asks for transient focus that allows ducking when mixing,
     * or full gain otherwise; returns true only when the request is granted (1).
     */
    public boolean requestFocus(boolean mixWithOther){
        boolean res;
        if(focusHeld){
            audioManager.abandonAudioFocus(focusListener);
        }
        res = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, mixWithOther ? AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK : AudioManager.AUDIOFOCUS_GAIN ) == 1;
        return res;
    }
    @Override
    public boolean getAudioInterruption(){
        return interrupted;
    }

    @Override
    public float getVolumeFactor() {
        return this.volumeFactor;
    }

    @Override
    public boolean isMute() {
        return this.muted;
    }

    @Override
    public void mute(boolean mute) {
        this.muted = mute;
        // Native code gets 0 while muted and the stored factor otherwise, so a 0.5 set while muted
        // takes effect on unmute.
        nativeSetVolumeFactor(this.gameSystem.getJNIPtr(), this.muted ? 0.f : this.volumeFactor);
    }

    @Override
    public void setAudioInterruption(boolean interruption){
        this.interrupted = interruption;
        // Without an interruption host only the flag changes.
        if(this.interruptionHost != null){
            if(interruption){
                this.interruptionHost.owner.appLevelEvent.audioInterruptionBegin();
            }
            else {
                this.interruptionHost.owner.appLevelEvent.audioInterruptionEnd();
            }
        }
    }

    @Override
    public boolean setAudioSessionStartOptions(Bundle args) {
        // Builds a flat key-value string array with underscore-prefixed keys; for an empty args it
        // is {"_rt_audio_start_option_performance_mode", "10",
        // "_rt_audio_start_option_session_id", "-1"}.
        List<String> argc = new ArrayList<>();
        argc.add("_rt_audio_start_option_performance_mode");
        int mode = args.getInt("rt_audio_start_option_performance_mode", 10);
        // Only 10, 11 and 12 are accepted; any other mode is logged at level 4 and replaced by 10.
        if(mode != 10 && mode != 11 && mode != 12){
            String msg =  "KEY_AUDIO_START_OPTION_PERFORMANCE_MODE invalid integer: " + mode;
            CocosRuntimeLogJNI.Log(4, "rt_audio_session_java", msg);
            Log.w("rt_audio_session_java", msg);
            argc.add(Integer.toString(10));
        }else{
            argc.add(Integer.toString(mode));
        }

        argc.add("_rt_audio_start_option_session_id");
        int id = args.getInt("rt_audio_start_option_session_id", -1);
        // The session id must be -1 or 0, so 5 is logged and sent as -1; the method returns true
        // even after such substitutions.
        if(id != -1 && id != 0){
            String msg = "KEY_AUDIO_START_OPTION_SESSION_ID invalid integer: " + id;
            CocosRuntimeLogJNI.Log(4, "rt_audio_session_java", msg);
            Log.w("rt_audio_session_java", msg);
            argc.add(Integer.toString(-1));
        }else{
            argc.add(Integer.toString(id));
        }

        String[] arr = new String[argc.size()];
        argc.toArray(arr);
        nativeSetAudioSessionStartOptions(this.gameSystem.getJNIPtr(), arr);
        return true;
    }

    @Override
    public void setGameQueryAudioOptionsListener(GameQueryAudioOptionsListener listener) {
        this.audioOptionsListener = listener;
    }

    @Override
    public void setVolumeFactor(float factor){
        // The negated form also rejects NaN, which fails both comparisons; a rejected value leaves
        // the stored factor and native volume unchanged.
        if(!(factor >= 0.f && factor <= 1.f)){
            String msg = "volume factor range is [0.0, 1.0]";
            CocosRuntimeLogJNI.Log(5, "rt_audio_session_java", msg);
            Log.e("rt_audio_session_java", msg);
            return;
        }
        this.volumeFactor = factor;
        nativeSetVolumeFactor(this.gameSystem.getJNIPtr(), this.muted ? 0.f : this.volumeFactor);
    }

    public static void releaseFocus(GameAudioSession audioSession){
        boolean res = audioSession.audioManager.abandonAudioFocus(audioSession.focusListener) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        if(!res){
            String msg = "abandonAudioFocus failed!";
            CocosRuntimeLogJNI.Log(5, "rt_audio_session_java", msg);
            Log.e("rt_audio_session_java", msg);
        }
        // focusHeld is cleared even when abandoning fails, so the session counts focus as released
        // either way.
        audioSession.focusHeld = false;
        if(!res){
            String text = "unregister fail";
            CocosRuntimeLogJNI.Log(5, "rt_audio_session_java", text);
            Log.e("rt_audio_session_java", text);
        }
    }
}
