/*
 * Checks the game view the handle builds: a SurfaceView or a TextureView, chosen by
 * rt_game_view_type and held as the first child of a root ViewGroup. The tests read native calls
 * recorded by EngineCalls to see that size, surface lifecycle, touches and frame callbacks reach
 * the native view through viewJni, whose nativePtr is the first argument of most of those calls.
 * showGame attaches the view to an activity and idles, so the first layout has run before any
 * assertion.
 */
package com.cocos.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import engine.EngineCalls;
import engine.GameEngine;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest extends EngineJobTest {
    /**
     * A set-up activity gives the game view a window, which the first layout and getGameWindow
     * both depend on.
     */
    private Activity activity;

    @Before
    public void setUp() {
        GameEngine.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private CocosGameHandleBase showGame(int viewType) throws Exception {
        Bundle extras = new Bundle();
        extras.putInt("rt_game_view_type", viewType);
        CocosGameHandleBase handle = GameHandles.create(activity, extras);
        // Setting the view as content and then idling lets the first layout run, and
        // nativeInitSize is recorded during that layout.
        activity.setContentView(handle.getGameView());
        shadowOf(Looper.getMainLooper()).idle();
        return handle;
    }

    /**
     * Every event is a single pointer at (10, 20) with no meta state and the current uptime as
     * both its down time and event time. The coordinate assertions below rely on this.
     */
    private static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 10f, 20f, 0);
    }

    @Test
    public void surfaceSizeAndTouchReachTheNativeView() throws Exception {
        CocosGameHandleBase handle = showGame(CocosGameHandleV2.GAME_VIEW_TYPE_SURFACE_VIEW);
        ViewGroup root = (ViewGroup) handle.getGameView();
        GameSurfaceView surfaceView = (GameSurfaceView) root.getChildAt(0);
        assertSame(handle.gameView.view, surfaceView);
        long viewPtr = handle.gameView.viewJni.nativePtr;
        // The native view is constructed with the game system's JNI pointer as the second argument
        // of the first nativeConstruct call.
        assertEquals(handle.gameSystem.getJNIPtr(), EngineCalls.of("GameViewJNI.nativeConstruct").get(0)[1]);

        // The first layout gives the native view its size.
        Object[] size = EngineCalls.of("GameViewJNI.nativeInitSize").get(0);
        assertEquals(viewPtr, size[0]);
        assertEquals(surfaceView.getWidth(), size[1]);
        assertEquals(surfaceView.getHeight(), size[2]);

        // The system's surface callbacks.
        surfaceView.surfaceCreated(surfaceView.getHolder());
        // Format 1, width 300 and height 200. The recorded change carries the width and height at
        // indexes 3 and 4.
        surfaceView.surfaceChanged(surfaceView.getHolder(), 1, 300, 200);
        surfaceView.surfaceDestroyed(surfaceView.getHolder());
        assertEquals(viewPtr, EngineCalls.of("GameViewJNI.nativeSurfaceCreated").get(0)[0]);
        Object[] change = EngineCalls.of("GameViewJNI.nativeSurfaceChange").get(0);
        assertEquals(300, change[3]);
        assertEquals(200, change[4]);
        assertEquals(1, EngineCalls.of("GameViewJNI.nativeSurfaceDestroy").size());

        // Touches are taken only while the game plays.
        handle.setGameStartOptions("game-1", GameHandles.startOptions(activity));
        // The game is created and started but not yet playing, so the two touches dispatched next
        // record nothing.
        handle.create();
        handle.start("main.js");
        root.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        root.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        assertEquals(0, EngineCalls.of("GameViewJNI.NativePostTouchEvent").size());

        handle.play();
        root.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        handle.pause();
        root.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        List<Object[]> touches = EngineCalls.of("GameViewJNI.NativePostTouchEvent");
        assertEquals(2, touches.size());
        // Action 0 is ACTION_DOWN. The point array for this one-pointer event is x, y and then 1f.
        assertEquals(0, touches.get(0)[1]);
        assertArrayEquals(new float[]{10f, 20f, 1f}, (float[]) touches.get(0)[4], 0f);
        // The finger went down while playing and came up after the pause: the touch is cancelled.
        assertEquals(3, touches.get(1)[1]);
    }

    @Test
    public void drawFrameListenerHearsEveryFrameUntilRemoved() throws Exception {
        CocosGameHandleBase handle = showGame(CocosGameHandleV2.GAME_VIEW_TYPE_SURFACE_VIEW);
        List<Long> frames = new ArrayList<>();
        handle.setGameDrawFrameListener(frames::add);
        // Setting a listener registers the native render callback with true. Clearing it below
        // registers again with false.
        assertEquals(true, EngineCalls.of("GameViewJNI.nativeRegisterRenderCallback").get(0)[1]);

        // _onFinishDrawing is called by reflection with a frame time of 16,000,000, and the
        // listener receives that value unchanged.
        GameEngine.invoke(handle.gameView.viewJni, "_onFinishDrawing", 16_000_000L);
        assertEquals(1, frames.size());
        assertEquals(16_000_000L, (long) frames.get(0));

        handle.setGameDrawFrameListener(null);
        assertEquals(false, EngineCalls.of("GameViewJNI.nativeRegisterRenderCallback").get(1)[1]);
    }

    @Test
    public void viewTypeChoosesTheViewAndTheHolderFindsTheWindow() throws Exception {
        CocosGameHandleBase textured = showGame(CocosGameHandleV2.GAME_VIEW_TYPE_TEXTURE_VIEW);
        assertTrue(textured.gameView.view instanceof GameTextureView);
        assertSame(activity.getWindow(), textured.gameView.getGameWindow());

        // Type 7 matches neither constant, so the handle falls back to a SurfaceView. The handle
        // is built on the application context and never attached to a window.
        CocosGameHandleBase unknown = GameHandles.create(RuntimeEnvironment.getApplication(), typeExtras(7));
        assertTrue(unknown.gameView.view instanceof GameSurfaceView);
        // Not attached to a window: no window.
        assertEquals(null, unknown.gameView.getGameWindow());
    }

    private static Bundle typeExtras(int viewType) {
        Bundle extras = new Bundle();
        extras.putInt("rt_game_view_type", viewType);
        return extras;
    }
}
