/*
 * Exercises the screen, accelerometer, compass and location modules through the entry points the
 * engine calls, on a game handle started inside a real activity. setUp builds the handle, shows
 * its view, sets start options and then creates and starts it, keeping the game system's native
 * pointer so results can be matched to it. Each module instance is taken from GameEngine.module.
 * Results are read from EngineCalls, mostly after idling the main looper, since most completions
 * are posted there. Host listeners set on the handle decide brightness changes and permission
 * queries, and NewestImageProvider stands in for MediaStore so the screenshot observers have a
 * newest image to read.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.WindowManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

import engine.EngineCalls;
import engine.GameEngine;

/**
 * Screen (brightness, keep-on, screenshots), accelerometer, compass and location, each called as
 * the engine calls it on the module the game handle built.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorScreenLocationJobsTest extends EngineJobTest {
    private Activity activity;
    private CocosGameHandleBase handle;
    private long ptr;

    @Before
    public void setUp() throws Exception {
        GameEngine.reset();
        // A fully set-up activity supplies the window whose attributes the screen tests inspect.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        handle = GameHandles.create(activity);
        activity.setContentView(handle.getGameView());
        handle.setGameStartOptions("game-1", GameHandles.startOptions(activity));
        // The pointer is read before create(), and every result call below is expected to carry it
        // as its first argument.
        ptr = handle.gameSystem.getJNIPtr();
        handle.create();
        handle.start("main.js");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowSensorManager sensors() {
        return shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
    }

    private static SensorEvent event(Sensor sensor, float... values) {
        return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build();
    }

    /** MediaStore with one newest image at the given path. */
    public static final class NewestImageProvider extends ContentProvider {
        /**
         * The provider reads this static field on every query, so a test can change the newest
         * image between two observer notifications.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query returns one row with the current path in the DATA column, whatever the
            // projection, selection or sort order.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void brightnessIsSetClampedAndRead() {
        ScreenCaptureModule screen = GameEngine.module(ScreenCaptureModule.class);
        screen._setScreenBrightness(5, 0.4f);
        idle();
        // With no screen-state listener set, the change is applied, the window holds the new
        // value, and the getter reads it back.
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(0.4f, screen._getScreenBrightness(), 0f);
        Object[] done = EngineCalls.of("nativeOnScreenBrightness").get(0);
        assertEquals(ptr, done[0]);
        assertEquals(5, done[1]);
        // The completion carries request id 5 and success.
        assertEquals(true, done[2]);

        // Out of range values are clamped; a host refusal keeps the window as it is.
        screen._setScreenBrightness(6, 1.4f);
        idle();
        // 1.4 is clamped down to the upper limit 1.0.
        assertEquals(1.0f, screen._getScreenBrightness(), 0f);
        handle.setGameScreenStateChangeListener(new CocosGameHandleV2.GameScreenStateChangeListener() {
            @Override
            public boolean queryChangeScreenBrightness(float value, android.os.Bundle extra) {
                return false;
            }

            @Override
            public boolean queryChangeScreenKeepOn(boolean keepScreenOn, android.os.Bundle extra) {
                return true;
            }
        });
        screen._setScreenBrightness(7, 0.1f);
        idle();
        // The third completion, for request 7, reports failure because the listener refused the
        // change.
        assertEquals(false, EngineCalls.of("nativeOnScreenBrightness").get(2)[2]);
        // A refused change leaves the window at the previously set 1.0.
        assertEquals(1.0f, screen._getScreenBrightness(), 0f);
    }

    @Test
    public void brightnessWithoutOverrideComesFromTheSystemSetting() {
        Settings.System.putInt(activity.getContentResolver(), "screen_brightness", 51);
        ScreenCaptureModule screen = GameEngine.module(ScreenCaptureModule.class);
        // With no window override, the 0 to 255 system value is scaled: 51 / 255 = 0.2.
        assertEquals(0.2f, screen._getScreenBrightness(), 0.001f);
    }

    @Test
    public void keepScreenOnSetsTheWindowFlag() {
        ScreenCaptureModule screen = GameEngine.module(ScreenCaptureModule.class);
        screen._setKeepScreenOn(9, true);
        idle();
        // Turning keep-on on sets FLAG_KEEP_SCREEN_ON on the window; turning it off below clears
        // it.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        screen._setKeepScreenOn(10, false);
        idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        List<Object[]> done = EngineCalls.of("nativeOnKeepScreenOn");
        assertEquals(9, done.get(0)[1]);
        assertEquals(true, done.get(0)[2]);
        // Turning the flag off is reported as success too.
        assertEquals(true, done.get(1)[2]);
    }

    @Test
    public void newScreenshotInMediaStoreIsReported() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The provider is registered under the MediaStore authority so the module's image queries
        // reach it.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY,
                Robolectric.buildContentProvider(NewestImageProvider.class).create().get());
        ScreenCaptureModule screen = GameEngine.module(ScreenCaptureModule.class);
        screen._enableCaptureScreen(true);
        // With the image permission granted, enabling capture starts the observers at once and
        // sets observing.
        assertTrue(screen.observing);

        // The system tells the observers that images changed.
        NewestImageProvider.path = "/sdcard/DCIM/Screenshots/Screenshot_20261214.png";
        screen.externalObserver.onChange(false);
        // Both observers see the same path, but only one report is expected, so a repeated path is
        // not reported twice.
        screen.internalObserver.onChange(false);
        NewestImageProvider.path = "/sdcard/DCIM/Camera/IMG_1.jpg";
        // A camera image outside the screenshot folder produces no report.
        screen.externalObserver.onChange(false);
        List<Object[]> shots = EngineCalls.of("nativeOnUserCaptureScreen");
        assertEquals(1, shots.size());
        assertEquals("/sdcard/DCIM/Screenshots/Screenshot_20261214.png", shots.get(0)[1]);

        screen._enableCaptureScreen(false);
        assertFalse(screen.observing);
    }

    @Test
    public void screenshotDetectionWithoutAlbumPermissionFails() {
        ScreenCaptureModule screen = GameEngine.module(ScreenCaptureModule.class);
        // No host listener: refused at once.
        screen._enableCaptureScreen(true);
        idle();
        // Without a host listener the module does not ask anyone and reports the failure text in
        // place of a path.
        assertEquals("Listening failed: no permission to read album", EngineCalls.of("nativeOnUserCaptureScreen").get(0)[1]);

        // The host is asked, answers, and the permission is still missing.
        List<String> asked = new ArrayList<>();
        handle.setGameQuerySystemPermissionListener((h, name, localReason, explain, requestCode, request) -> {
            asked.add(localReason);
            h.continueQuerySystemPermission(localReason);
        });
        screen._enableCaptureScreen(true);
        idle();
        // The host is asked once; after it continues, the permission is still missing, so a second
        // failure is recorded.
        assertEquals(1, asked.size());
        assertEquals(2, EngineCalls.of("nativeOnUserCaptureScreen").size());
    }

    @Test
    public void accelerometerStartsReportsAndStops() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors().addSensor(accelerometer);
        AssetJNI module = GameEngine.module(AssetJNI.class);
        module._startAccelerometer(20, 0);
        // Starting registers the sensor listener; enabling lets its events go on to the engine.
        module._accelerometerChangeEnable(true);
        idle();
        assertEquals(true, EngineCalls.of("nativeStartAccelerometerCallComplete").get(0)[1]);

        sensors().sendSensorEventToListeners(event(accelerometer, 0.5f, 9.8f, 0.1f));
        Object[] change = EngineCalls.of("nativeAccelerometerChange").get(0);
        assertEquals(ptr, change[0]);
        // The second sensor value, 9.8, is the third recorded argument, after the pointer.
        assertEquals(9.8f, change[2]);

        // Disabled: events are dropped; stopped: the listener is gone.
        module._accelerometerChangeEnable(false);
        // This event arrives while reporting is disabled and is dropped; the count below stays at
        // one.
        sensors().sendSensorEventToListeners(event(accelerometer, 1f, 1f, 1f));
        module._stopAccelerometer();
        idle();
        assertEquals(1, EngineCalls.of("nativeAccelerometerChange").size());
        assertEquals(true, EngineCalls.of("nativeStopAccelerometerCallComplete").get(0)[1]);
        // Stopping unregisters the module's sensorListener from the sensor manager.
        assertFalse(sensors().hasListener(module.sensorListener));
    }

    @Test
    public void accelerometerThatCannotRegisterFailsTheStart() {
        // Every listener registration fails, so starting must report false instead of success.
        sensors().setForceListenersToFail(true);
        AssetJNI module = GameEngine.module(AssetJNI.class);
        module._startAccelerometer(20, 0);
        idle();
        assertEquals(false, EngineCalls.of("nativeStartAccelerometerCallComplete").get(0)[1]);
    }

    @Test
    public void compassReportsHeadingOnceBothSensorsSpoke() {
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors().addSensor(magnetic);
        sensors().addSensor(accelerometer);
        MemoryJNI compass = GameEngine.module(MemoryJNI.class);
        compass._startCompass();
        compass._compassChangeEnable(true);
        idle();
        assertEquals(true, EngineCalls.of("nativeStartCompassCallComplete").get(0)[1]);

        // Device flat, magnetic north along +y: heading 0.
        sensors().sendSensorEventToListeners(event(accelerometer, 0f, 0f, 9.8f));
        // An accelerometer reading alone gives no heading, since the magnetic field is still
        // unknown.
        assertEquals(0, EngineCalls.of("nativeCompassChange").size());
        // With gravity on +z and the field's horizontal part on +y, the computed heading is 0,
        // within half a degree.
        sensors().sendSensorEventToListeners(event(magnetic, 0f, 30f, -20f));
        Object[] change = EngineCalls.of("nativeCompassChange").get(EngineCalls.of("nativeCompassChange").size() - 1);
        assertEquals(ptr, change[0]);
        assertEquals(0f, (float) change[1], 0.5f);

        compass._stopCompass();
        idle();
        assertEquals(true, EngineCalls.of("nativeStopCompassCallComplete").get(0)[1]);
        // Stopping removes the compass's listener from the sensor manager.
        assertFalse(sensors().hasListener(compass.listener));
    }

    @Test
    public void compassWithoutMagnetometerFailsTheStart() {
        MemoryJNI compass = GameEngine.module(MemoryJNI.class);
        // Registration is forced to fail after the module is built and before starting, so the
        // start completes with false.
        sensors().setForceListenersToFail(true);
        compass._startCompass();
        idle();
        assertEquals(false, EngineCalls.of("nativeStartCompassCallComplete").get(0)[1]);
    }

    private LocationManager locationManager() {
        return (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void locationIsReportedAfterTheHostLetsThePermissionQueryGoOn() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        List<String> asked = new ArrayList<>();
        handle.setGameQuerySystemPermissionListener((h, name, permission, appId, requestCode, request) -> {
            asked.add(permission + " " + requestCode);
            h.continueQuerySystemPermission(permission);
        });
        SystemPermissionJNI location = GameEngine.module(SystemPermissionJNI.class);
        location._getLocation("wgs84", true, false, SystemClock.elapsedRealtime() + 60_000);
        idle();
        // Two permission questions reach the host, and the first is fine location with request
        // code 1.
        assertEquals(2, asked.size());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION + " 1", asked.get(0));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The simulated GPS fix is turned into a JSON result with latitude, longitude and
        // horizontal accuracy.
        shadowOf(locationManager()).simulateLocation(fix);
        idle();
        Object[] got = EngineCalls.of("nativeOnGetLocation").get(0);
        assertEquals(ptr, got[0]);
        JSONObject json = new JSONObject((String) got[1]);
        assertEquals(31.23, json.getDouble("latitude"), 1e-9);
        assertEquals(121.47, json.getDouble("longitude"), 1e-9);
        assertEquals(5.0, json.getDouble("horizontalAccuracy"), 1e-9);
    }

    @Test
    public void refusedLocationPermissionGivesNoLocation() {
        handle.setGameQuerySystemPermissionListener((h, name, permission, appId, requestCode, request) ->
                h.continueQuerySystemPermission(permission));
        SystemPermissionJNI location = GameEngine.module(SystemPermissionJNI.class);
        location._getLocation("wgs84", false, false, SystemClock.elapsedRealtime() + 60_000);
        idle();
        List<Object[]> got = EngineCalls.of("nativeOnGetLocation");
        // The host continues the query, but no location permission was granted, so a single result
        // arrives with a null payload.
        assertEquals(1, got.size());
        assertNull(got.get(0)[1]);

        // Without a host listener the request fails the same way.
        handle.setGameQuerySystemPermissionListener(null);
        location._getLocation("wgs84", false, false, SystemClock.elapsedRealtime() + 60_000);
        idle();
        assertNull(EngineCalls.of("nativeOnGetLocation").get(1)[1]);
    }
}
