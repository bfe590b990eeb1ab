/*
 * Android side of the compass module. It owns the sensor listener, looks up the SensorManager
 * once, and registers a CompassStateListener so game state changes drive sensor registration.
 * Start and stop requests from native code are posted to the main looper as tasks, while the
 * enable call only sets the flag the listener checks before sending a heading. startSensors and
 * stopSensors are idempotent through sensorsRegistered; they return false when there is no
 * SensorManager, and startSensors also returns false when the magnetic sensor cannot be
 * registered.
 */
package com.cocos.game;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

public final class MemoryJNI extends ModuleRuntimeCompassJNI {
    public final CompassSensorListener listener;
    public final GameSystemJNI system;
    /**
     * getSystemService can return null, so startSensors and stopSensors and both tasks check for
     * that before using it.
     */
    public final SensorManager sensorManager;


    //是否开启指南针，StartCompass可以在单纯的开启免惊扰，而非正式开启事件，ChangeEnable则可以控制是否广播事件。
    public boolean running = false;
    public boolean enabled = false;
    /**
     * True only while the listener holds an OS registration, which prevents registering or
     * unregistering twice.
     */
    public boolean sensorsRegistered = false; //os引用


    public MemoryJNI(GameSystemJNI system) {
        this.listener = new CompassSensorListener(this);
        this.system = system;

        this.sensorManager = (SensorManager) this.system.context.getSystemService(Context.SENSOR_SERVICE);


        this.system.addGameStateChangeListener(new CompassStateListener(this));
    }


    @Override
    public final void _compassChangeEnable(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final void _startCompass() {
        new Handler(Looper.getMainLooper()).post(new CompassStartTask(this));
    }

    @Override
    public final void _stopCompass() {
        new Handler(Looper.getMainLooper()).post(new CompassStopTask(this));
    }


    public static boolean stopSensors(MemoryJNI m) {
        if (null == m.sensorManager) {
            return false;
        }

        if (m.sensorsRegistered) {
            m.sensorManager.unregisterListener(m.listener);
            m.sensorsRegistered = false;
        }

        return true;
    }

    public static boolean startSensors(MemoryJNI m) {
        if (null == m.sensorManager) {
            return false;
        }

        if (!m.sensorsRegistered) {
            // the accelerometer is only registered once the magnetic field sensor is available
            boolean haveMag = m.sensorManager.registerListener(m.listener, m.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), 200000);
            if (haveMag) {
                m.sensorManager.registerListener(m.listener, m.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 200000);
            }

            m.sensorsRegistered = haveMag;
            return haveMag;
        }

        return true;
    }

}
