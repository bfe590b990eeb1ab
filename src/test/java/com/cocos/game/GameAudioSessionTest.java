/*
 * Checks the audio session of a CocosGameHandleBase under Robolectric. It covers how host settings
 * (volume factor, start options, interruption) turn into the engine's native calls, and how the
 * engine's audio-option query is answered, by the host listener when one is set or by the session
 * itself. It also covers audio focus, which is taken on create and given up on destroy, and the
 * interruptions that lost focus and phone calls cause. Each test starts from an empty call record
 * and a handle made with start options for "game-1", then counts and reads native calls through
 * EngineCalls.of.
 */
package com.cocos.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.ArrayList;
import java.util.List;

import engine.EngineCalls;
import engine.GameEngine;

@RunWith(RobolectricTestRunner.class)
public class GameAudioSessionTest extends EngineJobTest {
    private Application app;
    private CocosGameHandleBase handle;
    private long ptr;

    /**
     * GameEngine.reset runs first so the recorded native calls start empty in each test and the
     * counts below hold.
     */
    @Before
    public void setUp() throws Exception {
        GameEngine.reset();
        app = RuntimeEnvironment.getApplication();
        handle = GameHandles.create(app);
        handle.setGameStartOptions("game-1", GameHandles.startOptions(app));
        // The game system's native pointer, which the assertions expect as the first argument of
        // the engine calls.
        ptr = handle.gameSystem.getJNIPtr();
    }

    private ShadowAudioManager audioManager() {
        return shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
    }

    @Test
    public void hostSettingsAndTheEnginesQueryPassThroughTheSession() {
        handle.create();
        CocosGameAudioSession session = handle.getGameAudioSession();

        session.setVolumeFactor(0.5f);
        session.mute(true);
        // A factor set while muted is kept for unmuting; the engine stays at 0.
        session.setVolumeFactor(0.25f);
        session.mute(false);
        // EngineCalls.of gives each recorded call's arguments in call order: 0.5, then 0 for mute,
        // 0 again for the 0.25 set while muted, then 0.25 on unmute.
        List<Object[]> volumes = EngineCalls.of("nativeSetVolumeFactor");
        assertEquals(4, volumes.size());
        assertEquals(ptr, volumes.get(0)[0]);
        assertEquals(0.5f, volumes.get(0)[1]);
        assertEquals(0f, volumes.get(1)[1]);
        assertEquals(0f, volumes.get(2)[1]);
        assertEquals(0.25f, volumes.get(3)[1]);

        Bundle options = new Bundle();
        // The options reach the engine as one flat array of key and value strings; mode 12 and
        // session id 0 pass unchanged.
        options.putInt(CocosGameAudioSession.KEY_AUDIO_START_OPTION_PERFORMANCE_MODE, 12);
        options.putInt(CocosGameAudioSession.KEY_AUDIO_START_OPTION_SESSION_ID, 0);
        assertTrue(session.setAudioSessionStartOptions(options));
        assertArrayEquals(new String[]{"_rt_audio_start_option_performance_mode", "12", "_rt_audio_start_option_session_id", "0"},
                (String[]) EngineCalls.of("nativeSetAudioSessionStartOptions").get(0)[1]);

        session.setAudioInterruption(true);
        assertTrue(session.getAudioInterruption());
        session.setAudioInterruption(false);
        // Turning interruption on and then off gives exactly one begin call and one end call.
        assertEquals(1, EngineCalls.of("nativeAudioInterruptionBegin").size());
        assertEquals(1, EngineCalls.of("nativeAudioInterruptedEnd").size());

        // The engine asks for speaker and mixing options; the host's answer goes back to it.
        List<Bundle> asked = new ArrayList<>();
        session.setGameQueryAudioOptionsListener((queryHandle, query) -> {
            asked.add(query);
            queryHandle.complete(true, "");
        });
        // invoke calls the session's engine-side callback with speaker off and mixing on; the
        // Bundle the host receives carries them under the two keys checked below.
        GameEngine.invoke(session, "_onSetAudioOptions", false, true);
        assertEquals(1, asked.size());
        assertFalse(asked.get(0).getBoolean("_rt_audio_speaker_on"));
        assertTrue(asked.get(0).getBoolean("_rt_audio_mix_with_other"));
        // The host's complete(true, "") comes back as one nativeComplete call holding the pointer
        // and the result.
        Object[] complete = EngineCalls.of("nativeComplete").get(0);
        assertEquals(ptr, complete[0]);
        assertEquals(true, complete[1]);
    }

    @Test
    public void invalidSettingsAreReplacedOrIgnored() {
        CocosGameAudioSession session = handle.getGameAudioSession();
        // Trace: 0.25 is kept and sent, while 1.5 and NaN are dropped without a native call, so
        // the factor stays 0.25 and one call is recorded; this works before create.
        session.setVolumeFactor(0.25f);
        session.setVolumeFactor(1.5f);
        session.setVolumeFactor(Float.NaN);
        assertEquals(0.25f, session.getVolumeFactor(), 0f);
        assertEquals(1, EngineCalls.of("nativeSetVolumeFactor").size());

        Bundle options = new Bundle();
        // Mode 3 reaches the engine as 10 and session id 7 as -1, unlike mode 12 and id 0 in the
        // first test.
        options.putInt(CocosGameAudioSession.KEY_AUDIO_START_OPTION_PERFORMANCE_MODE, 3);
        options.putInt(CocosGameAudioSession.KEY_AUDIO_START_OPTION_SESSION_ID, 7);
        session.setAudioSessionStartOptions(options);
        assertArrayEquals(new String[]{"_rt_audio_start_option_performance_mode", "10", "_rt_audio_start_option_session_id", "-1"},
                (String[]) EngineCalls.of("nativeSetAudioSessionStartOptions").get(0)[1]);
    }

    @Test
    public void withoutHostTheSessionTakesFocusAndAnswersTheEngineItself() {
        handle.create();
        // Created without a host listener: focus is asked for mixing, and given up on destroy.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, audioManager().getLastAudioFocusRequest().durationHint);
        GameAudioSession session = handle.audioSession;
        assertTrue(session.focusHeld);

        // Only the speaker changed: applied and reported done; exclusive play: focus asked again.
        GameEngine.invoke(session, "_onSetAudioOptions", false, true);
        assertFalse(session.audioManager.isSpeakerphoneOn());
        GameEngine.invoke(session, "_onSetAudioOptions", true, false);
        // The first nativeComplete answers the first query with true and an empty message; the
        // second query left the last focus request at full gain.
        List<Object[]> completes = EngineCalls.of("nativeComplete");
        assertEquals(true, completes.get(0)[1]);
        assertEquals("", completes.get(0)[2]);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, audioManager().getLastAudioFocusRequest().durationHint);

        // destroy clears focusHeld and destroys the native session exactly once.
        handle.destroy();
        assertFalse(session.focusHeld);
        assertEquals(1, EngineCalls.of("GameAudioSessionJNI.nativeDestroy").size());
    }

    @Test
    public void startUpQueryOfTheHostIsNotReportedToTheEngine() {
        List<Bundle> asked = new ArrayList<>();
        // The listener is set before create, so the query that create makes goes to the host.
        handle.getGameAudioSession().setGameQueryAudioOptionsListener((queryHandle, query) -> {
            asked.add(query);
            queryHandle.complete(true, "");
        });
        handle.create();
        // One host query with speaker on, no focus request since a host listener exists, and no
        // nativeComplete since the engine did not ask; the native session is still created once.
        assertEquals(1, asked.size());
        assertTrue(asked.get(0).getBoolean("_rt_audio_speaker_on"));
        assertNull(audioManager().getLastAudioFocusRequest());
        assertEquals(0, EngineCalls.of("nativeComplete").size());
        assertEquals(1, EngineCalls.of("GameAudioSessionJNI.nativeCreate").size());
    }

    @Test
    public void lostFocusAndCallsInterruptTheGame() {
        handle.create();
        // The listener of the focus request that create made; a transient loss begins one
        // interruption and a gain ends it.
        AudioManager.OnAudioFocusChangeListener focus = audioManager().getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1, EngineCalls.of("nativeAudioInterruptionBegin").size());
        assertEquals(1, EngineCalls.of("nativeAudioInterruptedEnd").size());

        // A ringing phone begins an interruption, going back to idle ends it.
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Each call state is set on the shadow before its broadcast, and idling the main looper
        // delivers that broadcast before the next state change.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, EngineCalls.of("nativeAudioInterruptionBegin").size());
        assertEquals(2, EngineCalls.of("nativeAudioInterruptedEnd").size());

        // A paused game ignores a ringing phone.
        handle.start("main.js");
        // The game is started before it is paused, so the begin count below stays 2.
        handle.pause();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, EngineCalls.of("nativeAudioInterruptionBegin").size());

        // After destroy the receiver is gone.
        handle.destroy();
        assertFalse(handle.lifecycle.receiverRegistered);
    }
}
