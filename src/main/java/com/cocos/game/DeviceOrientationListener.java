/*
 * Turns sensor orientation callbacks into display-rotation change events for the owning
 * OrientationModule. The raw degree value is ignored; each callback re-reads the default display's
 * rotation, and only a value that differs from the module's cached orientation is stored and sent
 * to native code.
 */
package com.cocos.game;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

/**
 * 用于接收设备方向变化。
 */
public final class DeviceOrientationListener extends OrientationEventListener {
    public final OrientationModule orientationModule;

    public DeviceOrientationListener(OrientationModule orientationModule, Context context) {
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
        this.orientationModule = orientationModule;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        int currentOrientation = OrientationModule.getDisplayRotation(orientationModule.context);
        if (orientationModule.orientation != currentOrientation) {
            orientationModule.orientation = currentOrientation;
            orientationModule.nativeOnDeviceOrientationChange(orientationModule.gameSystem.getJNIPtr(), currentOrientation);
        }
    }
}
