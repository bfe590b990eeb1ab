/*
 * Location module for native code. _getLocation extends the request deadline and posts a
 * permission check to the main looper. Location updates flow through LocationUpdateListener into
 * notifyLocation, which sends each fix to native code as JSON. Updates stop once the deadline has
 * passed or when stopLocation is called. A LocationStateListener follows game state.
 */
package com.cocos.game;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地理位置module原生实现类
 */
public final class SystemPermissionJNI extends ModuleLocationJNI {
    public final GameSystemJNI gameSystem;

    public final LocationManager locationManager;

    public final ArrayList pendingPermissions;

    public CocosGameHandleV2.GameQuerySystemPermissionListener permissionListener;

    public String alternativeProvider = null;

    public final LocationPermissionHandler gameHandle;

    public final int alternativeDelayMs = 1000 * 3;

    /**
     * Deadline on the elapsedRealtime clock, 0 when no request is open; notifyLocation compares
     * against it.
     */
    public long expiresAtMs = 0;

    public final LocationUpdateListener locationListener = new LocationUpdateListener(this);

    public SystemPermissionJNI(GameSystemJNI system) {
        super();

        this.gameHandle = new LocationPermissionHandler(this);
        this.gameSystem = system;


        this.pendingPermissions = new ArrayList();
        this.locationManager = (LocationManager) system.context.getSystemService(Context.LOCATION_SERVICE);

        this.gameSystem.addGameStateChangeListener(new LocationStateListener(this));
    }

    public static void notifyLocation(SystemPermissionJNI module, Location location) {
        // 请求的定位时长已到期
        if (module.expiresAtMs <= SystemClock.elapsedRealtime()) {
            module.expiresAtMs = 0;
            //关闭定位
            module.locationManager.removeUpdates(module.locationListener);
        }

        JSONObject locationJson = new JSONObject();
        try {
            locationJson.put("latitude", location.getLatitude());
            locationJson.put("longitude", location.getLongitude());
            locationJson.put("speed", location.getSpeed());
            locationJson.put("accuracy", location.getAccuracy());
            locationJson.put("altitude", location.getAltitude());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                locationJson.put("verticalAccuracy", location.getVerticalAccuracyMeters());
            } else {
                // Before API 26 there is no vertical accuracy to read, so 0 is sent.
                locationJson.put("verticalAccuracy", 0);
            }
            locationJson.put("horizontalAccuracy", location.getAccuracy());
        } catch (JSONException ex) {
            ex.printStackTrace();
            module.stopLocation();
        }
        module.nativeOnGetLocation(module.gameSystem.getJNIPtr(), locationJson.toString());
    }

    /**
     * 停止定位 释放资源
     */
    public final void stopLocation() {

        expiresAtMs = 0;
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        // Native code is called with null instead of a JSON fix.
        nativeOnGetLocation(this.gameSystem.getJNIPtr(), null);
    }

    @Override
    public final void _getLocation(String provider, boolean isHighAccuracy, boolean useMapType, long reqMillisec) {
        // Deadlines only move later: with an open deadline of 50000, a request for 40000 keeps
        // 50000 and one for 60000 sets 60000.
        if (reqMillisec > this.expiresAtMs) {
            this.expiresAtMs = reqMillisec;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new PermissionCheckTask(this, provider));
    }
}
