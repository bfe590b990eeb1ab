/*
 * Drives a VConsoleModule through the calls the engine makes into it and checks what goes back
 * out. setUp creates a game on a handle and then fetches the module instance the engine received.
 * Each test calls the module's underscore methods and drains the main looper so that posted UI
 * work runs. It then reads the recorded native calls from EngineCalls and the queued log lines
 * from ShadowModuleDebuggableJNI.logs. Both of these are static state, so the order of resets in
 * setUp matters.
 */
package com.cocos.game;

import static com.cocos.game.EngineSide.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import engine.EngineCalls;
import engine.ShadowModuleDebuggableJNI;
import engine.GameEngine;

/**
 * The debug view as the engine drives it: the handle's VConsoleModule is handed to the engine when
 * the game is created; the engine enables the FPS view and vConsole, sends FPS text and announces
 * new log lines, which the console page receives.
 */
@RunWith(RobolectricTestRunner.class)
public class VConsoleJobTest extends EngineJobTest {
    private VConsoleModule module;

    @Before
    public void setUp() {
        // Clears the static engine registry and the queued logs left by an earlier test, so index
        // 0 of each EngineCalls list and every queued line belong to this test.
        GameEngine.reset();
        ShadowModuleDebuggableJNI.logs.clear();
        CocosGameHandleBase handle = EngineSide.newHandle();
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        Bundle options = new Bundle();
        options.putString("rt_core_assets_path", new File("stubs/test/engine/core-assets").getAbsolutePath());
        options.putString("rt_user_game_local_storage_path", new File(dir, "ls.db").getAbsolutePath());
        options.putString("rt_user_game_temp_path", dir.getAbsolutePath());
        options.putString("rt_user_game_data_path", dir.getAbsolutePath());
        // create runs only after the start options are accepted, and GameEngine.module then
        // returns the module that was handed over during create.
        assertTrue(handle.setGameStartOptions("game1", options));
        handle.create();
        module = GameEngine.module(VConsoleModule.class);
    }

    /**
     * The module posts its view changes to the main looper, and idle runs those queued tasks so
     * the assertions see their effects.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fpsAndConsoleShowAndLogLinesReachTheConsolePage() {
        // The last two arguments come back as the int pair of nativeEnableDebugViewComplete. With
        // 1, 1 the FPS view and the console button are built; with 2, 2 in the next test neither
        // is.
        module._enableDebuggable(true, 0xCAFEL, 1, 1);
        idle();
        assertArrayEquals(new int[]{1, 1}, (int[]) EngineCalls.of("nativeEnableDebugViewComplete").get(0)[1]);
        assertEquals(true, EngineCalls.of("nativeEnableFPSCallback").get(0)[2]);
        assertEquals(View.VISIBLE, module.consoleButton.getVisibility());

        module._updateDebugFPS("60 FPS");
        idle();
        assertEquals("60 FPS", module.fpsView.getText().toString());

        VConsoleView console = (VConsoleView) module.consoleListener;
        String page = shadowOf(console.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("vConsole"));
        ShadowModuleDebuggableJNI.logs.add("vConsole.log('early')");
        // The line is queued before the page has finished loading, so notifying evaluates nothing
        // yet.
        module._notifyMsg(0xCAFEL);
        idle();
        assertNull(shadowOf(console.webView).getLastEvaluatedJavascript());

        // the WebView has loaded the page
        shadowOf(console.webView).getWebViewClient().onPageFinished(console.webView, "file:///vConsole.html");
        // Finishing the page load flushes the line that was queued earlier.
        assertEquals("vConsole.log('early')", shadowOf(console.webView).getLastEvaluatedJavascript());
        ShadowModuleDebuggableJNI.logs.add("vConsole.log('hi')");
        module._notifyMsg(0xCAFEL);
        idle();
        assertEquals("vConsole.log('hi')", shadowOf(console.webView).getLastEvaluatedJavascript());
        // Element 1 of the second nativeGetLogs call is the same id that was passed to _notifyMsg.
        assertEquals(0xCAFEL, EngineCalls.of("nativeGetLogs").get(1)[1]);
    }

    @Test
    public void hidingReportsHiddenAndAHideFirstCreatesNothing() {
        module._enableDebuggable(true, 0xCAFEL, 2, 2);
        idle();
        assertArrayEquals(new int[]{2, 2}, (int[]) EngineCalls.of("nativeEnableDebugViewComplete").get(0)[1]);
        assertNull(module.fpsView);
        assertNull(module.consoleButton);

        // Hiding records no further completion, since the count stays at 1, while the container
        // itself remains visible.
        module._enableDebuggable(false, 0xCAFEL, 1, 0);
        idle();
        assertEquals(1, EngineCalls.of("nativeEnableDebugViewComplete").size());
        assertEquals(View.VISIBLE, module.container.getVisibility());
    }
}
