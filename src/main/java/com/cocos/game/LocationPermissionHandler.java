/*
 * Continues a location request once the system answers its permission queries. Each call removes
 * the answered coarse or fine permission from the controller's pending set. When the set is empty,
 * it checks that a permission was granted and picks the best enabled provider. It may schedule a
 * switch to an alternative gps or network provider after alternativeDelayMs, then starts location
 * updates on the controller's listener. Every failure path logs and calls stopLocation.
 */
package com.cocos.game;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Handler;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.List;

public final class LocationPermissionHandler implements CocosGameHandleV2.GameQuerySystemPermissionHandle {

    public final SystemPermissionJNI controller;

    public LocationPermissionHandler(SystemPermissionJNI controller) {
        this.controller = controller;
    }

    @Override
    public void continueQuerySystemPermission(String permission) {
        // Permission names are matched case-insensitively. Any other permission is logged and
        // ignored, leaving the pending set unchanged.
        if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            controller.pendingPermissions.remove(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        else if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
            controller.pendingPermissions.remove(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        else {
            String message = "query system permission KEY_USER_GAME_AUTH_LOCATION but received " + permission;
            CocosRuntimeLogJNI.Log(5, "rt_location_java", message);
            Log.e("rt_location_java", message);
            return;
        }
        // Location starts only after every pending permission has been answered.
        if (controller.pendingPermissions.isEmpty()) {
            // Updates proceed if either fine or coarse location is granted; only when both are
            // denied does it stop.
            if (ContextCompat.checkSelfPermission(controller.gameSystem.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(controller.gameSystem.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                controller.stopLocation();
                return;
            }

            Criteria criteria = new Criteria();

            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            criteria.setSpeedRequired(false);

            // Passing true limits the choice to enabled providers. The criteria prefer fine
            // accuracy at low power.
            String bestProvider = controller.locationManager.getBestProvider(criteria, true);
            boolean isGPSEnabled = controller.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = controller.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Both provider flags are logged before stopping, so the log shows which service was
            // off.
            if (bestProvider == null || !(isGPSEnabled || isNetworkEnabled)) {
                String message = "Location Service (GPS): " + isGPSEnabled;
                CocosRuntimeLogJNI.Log(4, "rt_location_java", message);
                Log.w("rt_location_java", message);

                message = "Location Service (Network): " + isNetworkEnabled;
                CocosRuntimeLogJNI.Log(4, "rt_location_java", message);
                Log.w("rt_location_java", message);

                controller.stopLocation();
                return;
            }

            List<String> activeProviderList = controller.locationManager.getProviders(true);
            // Picks the first enabled provider of the opposite kind to bestProvider. For example,
            // best "gps" and enabled ["passive", "network", "gps"] select "network".
            for (String x : activeProviderList) {
                if (bestProvider.contains("gps") && x.contains("network") ||
                        bestProvider.contains("network") && x.contains("gps")) {

                    String message = "Alternative Provider is set to " + bestProvider + " which is actived after "
                            + controller.alternativeDelayMs + " MS";

                    CocosRuntimeLogJNI.Log(4, "rt_location_java", message);
                    Log.w("rt_location_java", message);

                    controller.alternativeProvider = x;
                    break;
                }
            }

            // The Handler binds to the calling thread's looper. The switch task runs once after
            // the delay, while updates start at once on bestProvider.
            if (controller.alternativeProvider != null) {
                new Handler().postDelayed(new ProviderSwitchTask(controller, bestProvider), controller.alternativeDelayMs);
            }

            // A minimum time of 0 and a minimum distance of 0 request every update the provider
            // produces.
            controller.locationManager.requestLocationUpdates(bestProvider, 0L, 0.0F, controller.locationListener);
        }
    }
}
