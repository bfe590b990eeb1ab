/*
 * Drives the media entry points the engine calls and checks the native calls they make, as
 * recorded by EngineCalls. A game handle built in setUp supplies the game system that the
 * media-player callbacks and the audio context are bound to. Work posted to the main looper is
 * visible only after idle() runs it, so each test idles between a call and its assertions.
 * Extractor preparation on a worker thread is instead awaited with a timeout. Static shadow state
 * such as ShadowAudioOutput.sampleRate persists across tests and is restored where a test changes
 * it.
 */
package com.cocos.game;

import static com.cocos.game.EngineSide.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import device.ShadowAudioOutput;
import engine.EngineCalls;
import engine.GameEngine;

/**
 * Media as the engine uses it: player handles the host gets by id, codec probing, extractor
 * preparation and the audio device configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaJobTest extends EngineJobTest {
    private CocosGameHandleBase handle;

    @Before
    public void setUp() {
        // Clearing engine state first lets every test read recorded calls from index 0.
        GameEngine.reset();
        handle = EngineSide.newHandle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPlayerHandleTakesASurfaceAndHearsItsDestruction() {
        List<Long> created = new ArrayList<>();
        handle.setMediaPlayerCreatedListener(created::add);
        // The engine announces player 21; the host listener must see that id exactly once.
        call(handle.gameSystem, "_onMediaPlayerCreated", 21L);
        assertEquals(List.of(21L), created);

        CocosGameMediaPlayerHandle player = handle.getMediaPlayerHandle(21L);
        // Repeated lookups of a live id return the same handle object, not a new wrapper each
        // time.
        assertSame(player, handle.getMediaPlayerHandle(21L));
        assertEquals(21L, player.getInstanceID());
        Surface surface = new Surface(new SurfaceTexture(1));
        assertTrue(player.setMediaSurface(surface));
        // The surface goes to native code together with the pointer that construction produced;
        // construct's third argument is that pointer, and it must equal set[1].
        Object[] set = EngineCalls.of("nativeSetMediaSurface").get(0);
        assertSame(surface, set[2]);
        long ptr = (long) EngineCalls.of("CocosMediaPlayerHandleJNI.nativeConstruct").get(0)[2];
        assertEquals(ptr, set[1]);

        int[] destroyed = {0};
        assertTrue(player.setMediaPlayerDestroyedListener(() -> destroyed[0]++));
        // The destroy callback is delivered through the main looper, so the listener runs only
        // after idle(). The pointer from construction is then destructed.
        call(CocosMediaPlayerHandleJNI.class, "_onMediaPlayerDestroyedNative", handle.gameSystem, 21L);
        idle();
        assertEquals(1, destroyed[0]);
        assertEquals(ptr, EngineCalls.of("CocosMediaPlayerHandleJNI.nativeDestruct").get(0)[0]);
        // After destruction, a lookup of id 21 yields a different handle, so the cached one was
        // dropped.
        assertNotEquals(player, handle.getMediaPlayerHandle(21L));

        // A destroy for an id that was never handed out destructs nothing, so the count stays at
        // one.
        call(CocosMediaPlayerHandleJNI.class, "_onMediaPlayerDestroyedNative", handle.gameSystem, 99L);
        idle();
        assertEquals(1, EngineCalls.of("CocosMediaPlayerHandleJNI.nativeDestruct").size());
    }

    @Test
    public void aCodecProbeFindsOnlyListedTypesOfTheAskedKind() {
        MediaFormat aac = new MediaFormat();
        aac.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.test.aac.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(aac).build())
                .build());
        // The MIME type matches regardless of case: the upper-case query finds the lower-case
        // codec.
        assertTrue((Boolean) call(ModuleMediaCodecJNI.class, "_Probe", false, "AUDIO/MP4A-LATM"));
        // The same type asked with the boolean set to true is a different kind of codec, and none
        // of that kind is listed.
        assertFalse((Boolean) call(ModuleMediaCodecJNI.class, "_Probe", true, "audio/mp4a-latm"));
        assertFalse((Boolean) call(ModuleMediaCodecJNI.class, "_Probe", false, "video/x-unknown"));
    }

    @Test
    public void anExtractorIsPreparedOnTheMainThreadOrAWorker() throws Exception {
        // With false, preparation is posted to the main thread; the record's second entry is the
        // thread it ran on.
        call(ModuleMediaExtractorJNI.class, "_prepareAsync", 0xE1L, false);
        idle();
        Object[] onMain = EngineCalls.of("nativePrepare").get(0);
        assertEquals(0xE1L, onMain[0]);
        assertSame(Looper.getMainLooper().getThread(), onMain[1]);

        call(ModuleMediaExtractorJNI.class, "_prepareAsync", 0xE2L, true);
        // With true, preparation runs off the main looper, so the test waits up to five seconds
        // for the second record instead of idling.
        Object[] onWorker = EngineCalls.await("nativePrepare", 2, 5000).get(1);
        assertEquals(0xE2L, onWorker[0]);
        assertNotEquals(Looper.getMainLooper().getThread(), onWorker[1]);
    }

    @Test
    public void theAudioConfigIsReadAndResentOnDeviceChanges() {
        // 0xAC is the native pointer that later update calls must carry back.
        ModuleMediaContextJNI media = new ModuleMediaContextJNI(0xAC, handle.gameSystem);
        ByteBuffer config = (ByteBuffer) call(media, "_registerAudioDeviceCallback");
        AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        assertNotNull(config);
        // Offset 0 holds the sample rate, which comes from ShadowAudioOutput.sampleRate (48000
        // here, 44100 after the change below).
        assertEquals(48000, config.getInt(0));
        assertEquals(192, config.getInt(4));

        AudioDeviceInfo headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build();
        // Changing the rate before adding a device makes the resent config visibly differ from the
        // first one.
        ShadowAudioOutput.sampleRate = 44100;
        shadowOf(am).addOutputDevice(headset, true);
        idle();
        List<Object[]> updates = EngineCalls.of("nativeMainThreadUpdateAudioConfig");
        // Only the newest update is checked, since a device change may cause more than one.
        Object[] update = updates.get(updates.size() - 1);
        assertEquals(0xACL, update[0]);
        assertEquals(44100, ((ByteBuffer) update[1]).getInt(0));

        // After unregistering, adding another device must add no updates to the count taken above.
        call(media, "_unregisterAudioDeviceCallback");
        shadowOf(am).addOutputDevice(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_USB_HEADSET).build(), true);
        idle();
        assertEquals(updates.size(), EngineCalls.of("nativeMainThreadUpdateAudioConfig").size());

        ShadowAudioOutput.sampleRate = 0;
        // With a zero sample rate, registration returns no config at all.
        assertNull(call(new ModuleMediaContextJNI(0xAD, handle.gameSystem), "_registerAudioDeviceCallback"));
        // The shadow's rate is static, so it is put back for later tests.
        ShadowAudioOutput.sampleRate = 48000;
    }
}
