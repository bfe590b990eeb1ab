/*
 * Relays sensor events to native code for the AssetJNI module it is built with.
 */
package com.cocos.game;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public final class AccelerometerEventListener implements SensorEventListener {

    public final AssetJNI module;

    public AccelerometerEventListener(AssetJNI module) {
        this.module = module;
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        // Types 1 and 10 are the two sensors AssetJNI can register; readings pass on only while
        // enabled, which _accelerometerChangeEnable sets.
        if ((sensorType == 1 || sensorType == 10) && this.module.enabled) {
            this.module.nativeAccelerometerChange(this.module.system.getJNIPtr(), event.values[0], event.values[1], event.values[2]);
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
