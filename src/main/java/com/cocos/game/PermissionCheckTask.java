/*
 * Reports the state of both location permissions to the host's permission listener before any
 * system request. Fine and coarse are each checked against the game context and sent with status 1
 * when granted and 2 otherwise. Each report also carries the provider name, the app id and whether
 * the GPS provider is enabled. Without a listener it logs and stops location instead.
 */
package com.cocos.game;

import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

public final class PermissionCheckTask implements Runnable {
    public final SystemPermissionJNI owner;
    /**
     * Provider name handed to the listener unchanged in both reports.
     */
    public final String providerName;

    public PermissionCheckTask(SystemPermissionJNI s, String n) {
        this.owner = s;
        this.providerName = n;
    }

    @Override
    public final void run() {
        // With no listener nothing is asked and stopLocation reports the failure.
        if (owner.permissionListener == null) {
            CocosRuntimeLogJNI.Log(5, "rt_location_java", "no authorized listening,refer to setGameQuerySystemPermissionListener");
            Log.e("rt_location_java", "no authorized listening,refer to setGameQuerySystemPermissionListener");
            owner.stopLocation();
            return;
        }
        // Both location permissions are added to pendingPermissions.
        owner.pendingPermissions.add("android.permission.ACCESS_FINE_LOCATION");
        owner.pendingPermissions.add("android.permission.ACCESS_COARSE_LOCATION");
        // 精确定位 权限检查（始终上报，无论是否允许）
        boolean granted = ContextCompat.checkSelfPermission(owner.gameSystem.context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
        // GPS availability is read once and sent with both reports, so the coarse report carries
        // the GPS state too.
        boolean hasProvider = owner.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        owner.permissionListener.beforeQuerySystemPermission(owner.gameHandle, providerName, "android.permission.ACCESS_FINE_LOCATION", owner.gameSystem.appId, granted ? 1 : 2, hasProvider);
        // 模糊定位 权限检查（始终上报，无论是否允许）
        granted = ContextCompat.checkSelfPermission(owner.gameSystem.context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
        owner.permissionListener.beforeQuerySystemPermission(owner.gameHandle, providerName, "android.permission.ACCESS_COARSE_LOCATION", owner.gameSystem.appId, granted ? 1 : 2, hasProvider);
    }
}
