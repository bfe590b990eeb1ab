/*
 * Checks how the handle's network monitor answers the engine's network type and status queries.
 * setUp marks the active connection as Wi-Fi before the handle is built, so answers that get
 * through report "wifi". A type query first goes to the host's system-permission listener. It
 * reaches the engine as a type only when the listener continues the query and READ_PHONE_STATE is
 * granted; otherwise the engine gets "authorization failure". Results are posted to the main
 * looper, so each test idles before it reads EngineCalls.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import engine.EngineCalls;
import engine.GameEngine;

/**
 * Network type and status as the engine asks for them from the handle's NetworkStatusMonitor; the
 * type query goes through the host's system-permission listener for READ_PHONE_STATE.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkStatusJobTest extends EngineJobTest {
    private CocosGameHandleBase handle;
    private NetworkStatusMonitor monitor;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        GameEngine.reset();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A capabilities object with only the Wi-Fi transport is attached to the current active
        // network, which is what later type and status answers read.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        handle = EngineSide.newHandle();
        // The monitor is reached through the handle's permissionStateHost field, and the tests
        // call its engine-facing methods directly.
        monitor = handle.permissionStateHost;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theTypeQueryAsksTheHostAndAnswersTheEngine() {
        // Granting the permission up front means that only the host listener decides whether the
        // query goes on.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        String[] asked = new String[1];
        handle.setGameQuerySystemPermissionListener((h, name, permission, appId, status, request) -> {
            asked[0] = name + " " + permission + " " + status;
            // The listener must call continueQuerySystemPermission with the same permission it was
            // given, or the query does not resume.
            h.continueQuerySystemPermission(permission);
        });

        monitor._getNetworkType();
        idle();

        // The listener saw the query name "getNetWorkType", the phone-state permission and a
        // status of 1.
        assertEquals("getNetWorkType " + Manifest.permission.READ_PHONE_STATE + " 1", asked[0]);
        assertEquals("wifi", EngineCalls.of("nativeNetworkOnGetType").get(0)[1]);
    }

    @Test
    public void withoutListenerOrPermissionTheEngineGetsAuthorizationFailure() {
        // With no listener set and no permission granted, the engine gets the failure text instead
        // of a type.
        monitor._getNetworkType();
        idle();
        assertEquals("authorization failure", EngineCalls.of("nativeNetworkOnGetType").get(0)[1]);

        // A listener that lets the query go on still cannot supply the missing permission, so the
        // second answer fails too.
        handle.setGameQuerySystemPermissionListener((h, name, permission, appId, status, request) ->
                h.continueQuerySystemPermission(permission));
        monitor._getNetworkType();
        idle();
        assertEquals("authorization failure", EngineCalls.of("nativeNetworkOnGetType").get(1)[1]);
    }

    @Test
    public void aRegisteredReceiverReportsConnectivityChangesUntilUnregistered() throws Exception {
        monitor._registerNetworkStatusReceiver();
        idle();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // The status arrives as a JSON string in the second argument, with isConnected and
        // networkType fields.
        JSONObject status = new JSONObject((String) EngineCalls.of("nativeNetworkStatusChange").get(0)[1]);
        assertEquals(true, status.getBoolean("isConnected"));
        assertEquals("wifi", status.getString("networkType"));

        monitor._unregisterNetworkStatusReceiver();
        idle();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // After unregistering, a further broadcast adds no status change, so the count stays at
        // one.
        assertEquals(1, EngineCalls.of("nativeNetworkStatusChange").size());
    }
}
