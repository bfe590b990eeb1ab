/*
 * Drives the device modules the way the engine does. setUp resets GameEngine, builds an activity
 * that shows a game handle's view, sets start options and records the game system's native
 * pointer. That pointer is expected back as the first argument of the native callbacks. Each test
 * calls handle.create(), looks up a module with GameEngine.module or calls it statically, idles
 * the main looper so posted work runs, and then reads the native calls recorded in EngineCalls.
 * The orientation test adds an accelerometer before create.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Display;
import android.view.Surface;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;

import engine.EngineCalls;
import engine.GameEngine;

/**
 * Battery, vibrate, clipboard, keyboard, orientation and system info, each called as the engine
 * calls it on the module the game handle built.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest extends EngineJobTest {
    private Activity activity;
    private CocosGameHandleBase handle;
    private long ptr;

    @Before
    public void setUp() throws Exception {
        // Reset first, so the EngineCalls lists read from index 0 below belong to this test only.
        GameEngine.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        handle = GameHandles.create(activity);
        activity.setContentView(handle.getGameView());
        handle.setGameStartOptions("game-1", GameHandles.startOptions(activity));
        // Kept to compare with the first argument of each native callback, which names the game
        // system the callback is for.
        ptr = handle.gameSystem.getJNIPtr();
    }

    private static void idle() {
        // Runs everything posted to the main looper; modules do their UI-thread work there, and
        // callbacks are not recorded until this runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void batteryInfoFollowsTheBatteryBroadcast() throws Exception {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 42);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 200);
        battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        // Sent sticky so it is still delivered when create registers for battery changes; level 42
        // on a scale of 200 gives 21 percent.
        activity.sendStickyBroadcast(battery);
        handle.create();

        JSONObject info = new JSONObject((String) GameEngine.invokeStatic("com.cocos.game.ModuleRuntimeBatteryJNI", "_GetBatteryInfo"));
        assertEquals(21, info.getInt("level"));
        assertTrue(info.getBoolean("isCharging"));

        battery.putExtra(BatteryManager.EXTRA_LEVEL, 200);
        battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // A plain broadcast after create reaches the receiver that is already registered; 200 of
        // 200 gives 100, and a discharging status clears isCharging.
        activity.sendBroadcast(battery);
        idle();
        info = new JSONObject((String) GameEngine.invokeStatic("com.cocos.game.ModuleRuntimeBatteryJNI", "_GetBatteryInfo"));
        assertEquals(100, info.getInt("level"));
        assertFalse(info.getBoolean("isCharging"));
        handle.destroy();
    }

    @Test
    public void vibrateRunsOnTheMainThreadAndReportsBack() {
        handle.create();
        // Called statically with the game system, as the engine does; once the main looper runs,
        // completion reports the pointer, a success flag and the duration.
        GameEngine.invokeStatic("com.cocos.game.ModuleRuntimeVibrateJNI", "_Vibrate", handle.gameSystem, 400L);
        idle();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(400L, shadowOf(vibrator).getMilliseconds());
        Object[] done = EngineCalls.of("nativeVibrateCallComplete").get(0);
        assertEquals(ptr, done[0]);
        assertEquals(true, done[1]);
        assertEquals(400L, done[2]);

        // Without vibrator hardware the call still completes, as a failure.
        shadowOf(vibrator).setHasVibrator(false);
        GameEngine.invokeStatic("com.cocos.game.ModuleRuntimeVibrateJNI", "_Vibrate", handle.gameSystem, 15L);
        idle();
        // The second completion, at index 1, carries false as its success flag.
        assertEquals(false, EngineCalls.of("nativeVibrateCallComplete").get(1)[1]);
    }

    @Test
    public void clipboardIsWrittenAndReadForTheGame() {
        handle.create();
        ClipboardJNI clipboard = GameEngine.module(ClipboardJNI.class);
        clipboard._setClipboardData("invite code 42");
        idle();
        // Index 1 of the set callback is the success flag.
        assertEquals(true, EngineCalls.of("nativeOnSetClipboardData").get(0)[1]);
        ClipboardManager system = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite code 42", system.getPrimaryClip().getItemAt(0).getText().toString());

        // The clipboard is changed from outside the game, so the read must fetch the current
        // system clip and not the text the game last wrote.
        system.setPrimaryClip(ClipData.newPlainText("text", "from another app"));
        clipboard._getClipboardData();
        idle();
        Object[] got = EngineCalls.of("nativeOnGetClipboardData").get(0);
        assertEquals(ptr, got[0]);
        assertEquals("from another app", got[1]);
    }

    @Test
    public void hostListenerDecidesClipboardAccess() {
        handle.create();
        // With a listener set, the host decides: success with a value writes that value
        // (upper-cased here) instead of the game's text, and failure makes the read report null.
        handle.setGameQueryClipboardListener(new CocosGameHandleV2.GameQueryClipboardListener() {
            @Override
            public void onGetClipboardData(CocosGameHandleV2.GameQueryClipboardHandle h, String text) {
                h.failure();
            }

            @Override
            public void onSetClipboardData(CocosGameHandleV2.GameQueryClipboardHandle h, String text) {
                h.success(text.toUpperCase());
            }
        });
        ClipboardJNI clipboard = GameEngine.module(ClipboardJNI.class);
        clipboard._setClipboardData("abc");
        clipboard._getClipboardData();
        idle();
        ClipboardManager system = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ABC", system.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(true, EngineCalls.of("nativeOnSetClipboardData").get(0)[1]);
        assertNull(EngineCalls.of("nativeOnGetClipboardData").get(0)[1]);
    }

    @Test
    public void keyboardShowsEditsConfirmsAndHides() {
        handle.create();
        SoftKeyboardController keyboard = GameEngine.module(SoftKeyboardController.class);
        // Updating before the first show only logs.
        keyboard._updateContent("too early");
        idle();
        // The early update has produced no input-changed callback.
        assertEquals(0, EngineCalls.of("nativeOnInputChanged").size());

        // Arguments are the initial text, the confirm label, the input type, a maximum length of 8
        // and two flags, both false.
        keyboard._show("hi", "send", "text", 8, false, false);
        idle();
        assertEquals(View.VISIBLE, keyboard.container.getVisibility());
        assertEquals("hi", keyboard.inputView.getText().toString());
        assertEquals("send", keyboard.confirmButton.getText().toString());

        keyboard._updateContent("hello world");
        idle();
        List<Object[]> changed = EngineCalls.of("nativeOnInputChanged");
        // The length limit of 8 holds for updates too.
        assertEquals("hello wo", changed.get(changed.size() - 1)[1]);

        // Confirm reports both confirm and complete with the current text, then sets the container
        // INVISIBLE rather than GONE.
        keyboard.confirmButton.performClick();
        assertEquals("hello wo", EngineCalls.of("nativeOnConfirm").get(0)[1]);
        assertEquals("hello wo", EngineCalls.of("nativeOnComplete").get(0)[1]);
        assertEquals(View.INVISIBLE, keyboard.container.getVisibility());

        keyboard._show("again", "done", "number", 20, false, false);
        idle();
        // Hiding without confirming still reports complete, with the text shown at that moment,
        // "again".
        keyboard._hide();
        idle();
        List<Object[]> completes = EngineCalls.of("nativeOnComplete");
        assertEquals("again", completes.get(completes.size() - 1)[1]);
        assertEquals(View.INVISIBLE, keyboard.container.getVisibility());
    }

    @Test
    public void orientationIsReadAndChangesAreReported() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        handle.create();
        OrientationModule orientation = GameEngine.module(OrientationModule.class);
        // The default display starts at ROTATION_0.
        assertEquals(Surface.ROTATION_0, orientation._getDeviceOrientation());

        orientation._setDeviceOrientationReceiver(true);
        Display display = ShadowDisplay.getDefaultDisplay();
        shadowOf(display).setRotation(Surface.ROTATION_90);
        // The sensor reports an angle; only a change of the display rotation is sent on.
        orientation.orientationListener.onOrientationChanged(90);
        // Both angles map to the same display rotation, so only the first call is reported, and
        // the value sent is the rotation, not the angle.
        orientation.orientationListener.onOrientationChanged(95);
        List<Object[]> changes = EngineCalls.of("nativeOnDeviceOrientationChange");
        assertEquals(1, changes.size());
        assertEquals(Surface.ROTATION_90, changes.get(0)[1]);
        assertEquals(Surface.ROTATION_90, orientation._getDeviceOrientation());
    }

    @Test
    public void orientationReceiverNeedsAnOrientationSensor() {
        handle.create();
        OrientationModule orientation = GameEngine.module(OrientationModule.class);
        // No accelerometer was added in this test, so enabling the receiver registers no sensor
        // listener.
        orientation._setDeviceOrientationReceiver(true);
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void systemInfoDescribesScreenCoreAndBattery() throws Exception {
        handle.create();
        NativeGameBridge systemInfo = GameEngine.module(NativeGameBridge.class);
        // Argument 3 is echoed back as pixelRatio, and screen sizes are divided by it with integer
        // division; a 1080 px wide display gives screenWidth 360.
        JSONObject info = new JSONObject(systemInfo._getSystemInfo(3));
        assertEquals(3, info.getInt("pixelRatio"));
        assertEquals(CocosGameCoreHandleImpl.GetCoreVersion(), info.getString("coreVersion"));
        // Must equal the static BatteryState.level at the moment of the call.
        assertEquals(BatteryState.level, info.getInt("batteryLevel"));
        assertEquals("android", info.getString("platform"));
        // Sizes are given in units of the pixel ratio.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 3, info.getInt("screenWidth"));
    }
}
