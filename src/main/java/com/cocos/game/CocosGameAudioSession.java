/*
 * Lists the controls a host has over one running game's audio: a volume factor, mute, an
 * interruption flag, start options in a Bundle keyed by the two constants, and a listener asked
 * for audio options. The listener replies through its handle.
 */
package com.cocos.game;

import android.os.Bundle;

/**
 * Audio state of one game, returned by CocosGameHandleV2.getGameAudioSession.
 */
public interface CocosGameAudioSession {
  /**
   * 音频性能模式，可选值 10、11、12，其他值按 10 处理
   */
  String KEY_AUDIO_START_OPTION_PERFORMANCE_MODE = "rt_audio_start_option_performance_mode";
  /**
   * 音频会话 ID，可选值 -1 或 0，其他值按 -1 处理
   */
  String KEY_AUDIO_START_OPTION_SESSION_ID = "rt_audio_start_option_session_id";

  float getVolumeFactor();

  /**
   * The factor must lie in [0, 1]; other values are ignored.
   */
  void setVolumeFactor(float factor);

  boolean isMute();

  void mute(boolean mute);

  boolean getAudioInterruption();

  void setAudioInterruption(boolean interruption);

  /**
   * The options are given under the KEY_AUDIO_START_OPTION keys declared above.
   */
  boolean setAudioSessionStartOptions(Bundle options);

  void setGameQueryAudioOptionsListener(GameQueryAudioOptionsListener listener);

  /**
   * The options Bundle carries "_rt_audio_speaker_on" and "_rt_audio_mix_with_other".
   */
  interface GameQueryAudioOptionsListener {
    /**
     * The listener finishes each query by calling complete on the handle, with a result flag and a
     * reason text.
     */
    void onQueryAudioOptions(GameQueryAudioOptionsHandle handle, Bundle options);
  }

  interface GameQueryAudioOptionsHandle {
    void complete(boolean result, String reason);
  }
}
