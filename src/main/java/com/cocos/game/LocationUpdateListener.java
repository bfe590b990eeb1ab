/*
 * Forwards each location fix to SystemPermissionJNI.notifyLocation; provider enable, disable and
 * status callbacks do nothing.
 */
package com.cocos.game;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * 定位信息回调
 */
public final class LocationUpdateListener implements LocationListener {
    public final SystemPermissionJNI owner;

    public LocationUpdateListener(SystemPermissionJNI s) {
        this.owner = s;
    }

    @Override
    public final void onLocationChanged(Location location) {
        // The owner is passed in explicitly because notifyLocation is static.
        SystemPermissionJNI.notifyLocation(owner, location);
    }

    @Override
    public final void onProviderDisabled(String str) {
    }

    @Override
    public final void onProviderEnabled(String str) {
    }

    @Override
    public final void onStatusChanged(String str, int i, Bundle bundle) {
    }
}
