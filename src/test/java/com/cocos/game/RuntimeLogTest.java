/*
 * Checks that engine log lines reach a runtime log listener and that the native log capture is
 * switched on and off with it. The listener is installed through CocosRuntimeLogImpl, loaded from
 * the core's class loader. Lines are delivered on the main looper, so each check idles first. Each
 * recorded NativeEnableLogCapture call shows when capture was toggled.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import engine.EngineCalls;
import engine.GameEngine;

@RunWith(RobolectricTestRunner.class)
public class RuntimeLogTest extends EngineJobTest {
    private final List<String> lines = new ArrayList<>();
    /**
     * Each delivered line is flattened to "level funcName: message", so a single string comparison
     * checks the level mapping, the tag and the text.
     */
    private final CocosGameRuntimeV2.RuntimeLogListener listener =
            (seq, level, funcName, message) -> lines.add(level + " " + funcName + ": " + message);

    @Before
    public void setUp() {
        GameEngine.reset();
    }

    @After
    public void tearDown() {
        // The listener is static state; clearing it keeps one test's listener from receiving
        // another test's lines.
        CocosRuntimeLogJNI.SetLogListener(null, null);
    }

    /**
     * Sets the listener as the runtime does: CocosRuntimeLogImpl looked up by name in the core's
     * class loader.
     */
    private void setListener(CocosGameRuntimeV2.RuntimeLogListener l) throws Exception {
        ClassLoader coreLoader = GameHandles.loadCore().getClass().getClassLoader();
        Class<?> logImpl = coreLoader.loadClass("com.cocos.game.CocosRuntimeLogImpl");
        Method set = logImpl.getMethod("SetLogListener", Handler.class, CocosGameRuntimeV2.RuntimeLogListener.class);
        // SetLogListener is static, so it is invoked with a null receiver; the handler fixes the
        // main looper as the delivery thread.
        set.invoke(null, new Handler(Looper.getMainLooper()), l);
    }

    @Test
    public void engineLogLinesReachTheRuntimeLogListener() throws Exception {
        setListener(listener);
        // Installing the first listener turns capture on, and the first recorded call carries
        // true.
        assertEquals(true, EngineCalls.of("CocosRuntimeLogJNI.NativeEnableLogCapture").get(0)[0]);

        // Level 5 maps to LEVEL_ERROR and arrives under the tag given here.
        GameEngine.log(5, "rt_engine", "shader failed");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lines.size());
        assertEquals("LEVEL_ERROR rt_engine: shader failed", lines.get(0));

        // Removing the listener stops the capture; later lines are dropped.
        setListener(null);
        assertEquals(false, EngineCalls.of("CocosRuntimeLogJNI.NativeEnableLogCapture").get(1)[0]);
        // This line is logged after capture was turned off, so it must not reach the old listener.
        CocosRuntimeLogJNI.Log(4, "rt_game_system_java", "dropped");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lines.size());
    }

    @Test
    public void levelsMapToTheRuntimeLevels() throws Exception {
        setListener(listener);
        // Levels 1 to 6 map in order to VERBOSE, DEBUG, INFO, WARN, ERROR and FATAL, one line
        // each.
        for (int level = 1; level <= 6; level++) {
            CocosRuntimeLogJNI.Log(level, "t", "m");
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("LEVEL_VERBOSE t: m", lines.get(0));
        assertEquals("LEVEL_DEBUG t: m", lines.get(1));
        assertEquals("LEVEL_INFO t: m", lines.get(2));
        assertEquals("LEVEL_WARN t: m", lines.get(3));
        assertEquals("LEVEL_ERROR t: m", lines.get(4));
        assertEquals("LEVEL_FATAL t: m", lines.get(5));
        // Swapping one listener for another keeps the capture on without a second native call.
        setListener((seq, level, funcName, message) -> { });
        assertEquals(1, EngineCalls.of("CocosRuntimeLogJNI.NativeEnableLogCapture").size());
    }
}
