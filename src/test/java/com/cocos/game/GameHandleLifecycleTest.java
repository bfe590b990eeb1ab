/*
 * Takes a game handle through create, start, play, pause, stop and destroy, checking each step
 * against the native calls recorded by EngineCalls and the transitions a state listener records.
 * newStartedHandle builds the handle, attaches the recorder and sets valid start options, which
 * create relies on. Further tests cover a failed create and its retry, calls made in the wrong
 * state, refused start options, and the engine's exit query and fatal error reaching host
 * listeners.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentCallbacks2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import engine.EngineCalls;
import engine.GameEngine;

@RunWith(RobolectricTestRunner.class)
public class GameHandleLifecycleTest extends EngineJobTest {
    /**
     * Modules whose nativeCreate and nativeDestroy are each expected once per create and destroy,
     * carrying the game system's pointer.
     */
    private static final String[] DEVICE_MODULES = {"ModuleRuntimeAccelerometerJNI", "ModuleRuntimeAppLevelEventJNI",
            "ModuleRuntimeClipboardJNI", "ModuleRuntimeCompassJNI", "ModuleRuntimeSystemInfoJNI",
            "ModuleRuntimeScreenJNI", "ModuleKeyboardJNI", "ModuleLocationJNI", "GameAudioSessionJNI",
            "ModuleRuntimeOrientationJNI"};

    private Application app;
    /**
     * Each entry is the listener's first argument, ">", then its second, prefixed "pre" before a
     * change and "fail" with the error message when a change fails.
     */
    private final List<String> transitions = new ArrayList<>();

    private final CocosGameHandleV2.GameStateChangeListener recorder = new CocosGameHandleV2.GameStateChangeListener() {
        @Override
        public void preStateChange(int currentState, int preState) {
            transitions.add("pre " + currentState + ">" + preState);
        }

        @Override
        public void onStateChanged(int currentState, int preState) {
            transitions.add(currentState + ">" + preState);
        }

        @Override
        public void onFailure(int currentState, int preState, Throwable throwable) {
            transitions.add("fail " + currentState + ">" + preState + " " + throwable.getMessage());
        }
    };

    @Before
    public void setUp() {
        GameEngine.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private CocosGameHandleBase newStartedHandle() throws Exception {
        CocosGameHandleBase handle = GameHandles.create(app);
        handle.setGameStateListener(recorder);
        // setGameStartOptions returns false for invalid options, so true is required here before
        // any create.
        assertTrue(handle.setGameStartOptions("game-1", GameHandles.startOptions(app)));
        return handle;
    }

    @Test
    public void handleRunsThroughEveryStateAndTheModulesFollow() throws Exception {
        CocosGameHandleBase handle = newStartedHandle();
        long ptr = handle.gameSystem.getJNIPtr();
        // A nonzero pointer is needed because each module create below is checked against it.
        assertTrue(ptr != 0);

        handle.create();
        assertEquals(CocosGameHandleV2.GAME_STATE_WAITING, handle.getGameState());
        for (String module : DEVICE_MODULES) {
            Object[] created = EngineCalls.of(module + ".nativeCreate").get(0);
            // Argument 1 of every module create must equal the game system's pointer.
            assertEquals(module, ptr, created[1]);
        }
        assertEquals(1, EngineCalls.of("GameViewJNI.nativeCreate").size());
        // The env passed on create carries the app id set with the start options and the core version.
        List<String> env = Arrays.asList((String[]) EngineCalls.of("GameSystemJNI.nativeCreate").get(0)[1]);
        assertEquals("game-1", env.get(env.indexOf("_rt_game_env_app_id") + 1));
        assertEquals(CocosGameCoreHandleImpl.GetCoreVersion(), env.get(env.indexOf("_rt_game_env_core_version") + 1));

        handle.start("main.js");
        assertEquals(CocosGameHandleV2.GAME_STATE_RUNNING, handle.getGameState());
        assertEquals("main.js", EngineCalls.of("GameSystemJNI.nativeStart").get(0)[1]);
        handle.play();
        assertEquals(CocosGameHandleV2.GAME_STATE_PLAYING, handle.getGameState());
        handle.pause();
        assertEquals(CocosGameHandleV2.GAME_STATE_RUNNING, handle.getGameState());
        // Pause moves the state from playing back to running and sets the lifecycle's paused flag.
        assertTrue(handle.lifecycle.paused);
        handle.stop("user");
        assertEquals(CocosGameHandleV2.GAME_STATE_WAITING, handle.getGameState());

        // While the game exists, a memory trim reaches the engine.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertEquals(1, EngineCalls.of("GameSystemJNI.nativeTrimMemory").size());

        handle.destroy();
        assertEquals(CocosGameHandleV2.GAME_STATE_UNAVAILABLE, handle.getGameState());
        for (String module : DEVICE_MODULES) {
            assertEquals(module, 1, EngineCalls.of(module + ".nativeDestroy").size());
        }
        // Destroy removes every registered module from GameEngine.modules.
        assertTrue(GameEngine.modules.isEmpty());
        // Six steps give twelve entries, each pre entry before its change: create, start, play,
        // pause, stop, destroy.
        assertEquals(Arrays.asList("pre 0>1", "0>1", "pre 1>2", "1>2", "pre 2>3", "2>3", "pre 3>2", "3>2",
                "pre 2>1", "2>1", "pre 1>0", "1>0"), transitions);
        // A destroyed game gives up its options and no longer takes memory trims.
        assertNull(handle.gameSystem.appId);
        // A second trim after destroy adds no call, so the count stays at one.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertEquals(1, EngineCalls.of("GameSystemJNI.nativeTrimMemory").size());
    }

    @Test
    public void failedCreateUndoesTheModulesAndCanBeRetried() throws Exception {
        CocosGameHandleBase handle = newStartedHandle();
        // failNext makes the next engine create fail with this message, which onFailure then
        // reports.
        GameEngine.failNext = "no GL context";

        handle.create();

        // The failed create leaves the handle unavailable, records only the pre entry and the
        // failure, and destroys every module and the game view created so far.
        assertEquals(CocosGameHandleV2.GAME_STATE_UNAVAILABLE, handle.getGameState());
        assertEquals(Arrays.asList("pre 0>1", "fail 0>1 no GL context"), transitions);
        for (String module : DEVICE_MODULES) {
            assertEquals(module, 1, EngineCalls.of(module + ".nativeDestroy").size());
        }
        assertEquals(1, EngineCalls.of("GameViewJNI.nativeDestroy").size());
        assertFalse(handle.lifecycle.receiverRegistered);

        // A retry after the failure succeeds and registers the receiver again.
        handle.create();
        assertEquals(CocosGameHandleV2.GAME_STATE_WAITING, handle.getGameState());
        assertTrue(handle.lifecycle.receiverRegistered);
    }

    @Test
    public void callsOutOfOrderDoNotReachTheEngine() throws Exception {
        CocosGameHandleBase handle = newStartedHandle();
        // Before create: start, play, stop and destroy are refused.
        handle.start("main.js");
        handle.play();
        handle.stop("early");
        handle.destroy();
        handle.create();
        // Created (waiting): a second create, pause and stop are refused.
        handle.create();
        handle.pause();
        handle.stop("before start");
        handle.start("main.js");
        // Running: a second start and a pause are refused.
        handle.start("main.js");
        handle.pause();

        assertEquals(1, EngineCalls.of("GameSystemJNI.nativeCreate").size());
        assertEquals(1, EngineCalls.of("GameSystemJNI.nativeStart").size());
        assertEquals(0, EngineCalls.of("GameSystemJNI.nativePlay").size());
        assertEquals(0, EngineCalls.of("GameSystemJNI.nativePause").size());
        assertEquals(0, EngineCalls.of("GameSystemJNI.nativeStop").size());
        assertEquals(0, EngineCalls.of("GameSystemJNI.nativeDestroy").size());
        // The handle ends running, since the later start and pause were refused.
        assertEquals(CocosGameHandleV2.GAME_STATE_RUNNING, handle.getGameState());
    }

    @Test
    public void startOptionsAreRefusedWithoutTheirPaths() throws Exception {
        CocosGameHandleBase handle = GameHandles.create(app);
        android.os.Bundle options = GameHandles.startOptions(app);
        // Each case breaks one path in otherwise valid options: missing core assets, no local
        // storage entry, missing temp directory, empty data path; each alone makes
        // setGameStartOptions return false.
        options.putString("rt_core_assets_path", "/no/such/assets");
        assertFalse(handle.setGameStartOptions("game-1", options));

        options = GameHandles.startOptions(app);
        options.remove("rt_user_game_local_storage_path");
        assertFalse(handle.setGameStartOptions("game-1", options));

        options = GameHandles.startOptions(app);
        options.putString("rt_user_game_temp_path", "/no/such/temp");
        assertFalse(handle.setGameStartOptions("game-1", options));

        options = GameHandles.startOptions(app);
        options.putString("rt_user_game_data_path", "");
        assertFalse(handle.setGameStartOptions("game-1", options));
    }

    @Test
    public void exitQueryGoesToTheHostOrDestroysTheGame() throws Exception {
        CocosGameHandleBase handle = newStartedHandle();
        handle.create();
        List<String> asked = new ArrayList<>();
        // The listener gets the app id and the accept text, recorded here as "game-1/exit?"; with
        // a listener set the game stays waiting.
        handle.setGameQueryExitListener((withHint, acceptText) -> asked.add(withHint + "/" + acceptText));
        GameEngine.invoke(handle.gameSystem, "_onJniGameQueryExit", "exit?");
        assertEquals(Arrays.asList("game-1/exit?"), asked);
        assertEquals(CocosGameHandleV2.GAME_STATE_WAITING, handle.getGameState());

        handle.setGameQueryExitListener(null);
        // Without a listener the exit query destroys the game, leaving it unavailable.
        GameEngine.invoke(handle.gameSystem, "_onJniGameQueryExit", "exit?");
        assertEquals(CocosGameHandleV2.GAME_STATE_UNAVAILABLE, handle.getGameState());
    }

    @Test
    public void fatalErrorReachesTheHost() throws Exception {
        CocosGameHandleBase handle = newStartedHandle();
        List<String> errors = new ArrayList<>();
        handle.setGameFatalErrorListener(errors::add);
        // The engine's fatal error text reaches the host listener unchanged, even though the
        // handle was never created.
        GameEngine.invoke(handle.gameSystem, "_onFatalError", "script crashed");
        assertEquals(Arrays.asList("script crashed"), errors);
    }
}
