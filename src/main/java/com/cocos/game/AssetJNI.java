/*
 * Accelerometer module for native code. Native start and stop calls are posted to the main looper
 * as tasks, which attach or detach the shared AccelerometerEventListener through the
 * SensorManager. The state listener added in the constructor reconciles registration with game
 * state. started records that the game asked for readings, registered that the listener is
 * attached, and rate and sensorType keep the last requested settings so registration can be
 * redone.
 */
package com.cocos.game;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

/**
 * 加速度传感器原生
 */
public final class AssetJNI extends ModuleRuntimeAccelerometerJNI {
    public final GameSystemJNI system;
    public final SensorManager sensorManager;

    /**
     * Maps sensorType keys 0 and 1 to the Android sensor types given to getDefaultSensor.
     */
    public static final SensorRateMap sensorRateMap = new SensorRateMap();
    public final AccelerometerEventListener sensorListener;
    public boolean started = false;
    public boolean enabled = false;
    public boolean registered = false;
    public int rate = Integer.MAX_VALUE;
    public int sensorType = 0;

    public AssetJNI(GameSystemJNI system) {
        this.sensorListener = new AccelerometerEventListener(this);

        this.system = system;
        this.system.addGameStateChangeListener(new AccelerometerStateListener(this));
        this.sensorManager = (SensorManager) this.system.context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Returns true without touching the manager when already registered with the same rate and
     * type; otherwise the old listener is removed first so only one registration exists. rate is
     * in milliseconds and is multiplied by 1000 for the microsecond sampling period, e.g. 20 gives
     * 20000.
     */
    public static boolean registerSensor(AssetJNI module, int rate, int sensorType) {
        if (module.sensorManager == null) {
            return false;
        }
        if (module.registered) {
            if (module.rate == rate && module.sensorType == sensorType) {
                return true;
            }
            module.rate = rate;
            module.sensorType = sensorType;
            module.sensorManager.unregisterListener(module.sensorListener);
            Sensor sensor = module.sensorManager.getDefaultSensor((Integer) sensorRateMap.get(module.sensorType));
            module.registered = module.sensorManager.registerListener(module.sensorListener, sensor, module.rate * 1000);
            return module.registered;
        }
        module.rate = rate;
        module.sensorType = sensorType;
        Sensor sensor2 = module.sensorManager.getDefaultSensor((Integer) sensorRateMap.get(sensorType));
        module.registered = module.sensorManager.registerListener(module.sensorListener, sensor2, module.rate * 1000);
        return module.registered;
    }

    /**
     * Succeeds when nothing is registered; fails only if registered while no manager exists.
     */
    public static boolean unregisterSensor(AssetJNI module) {
        if (module.registered) {
            if (module.sensorManager == null) {
                return false;
            }
            module.sensorManager.unregisterListener(module.sensorListener);
            module.registered = false;
        }
        return true;
    }

    @Override
    public final void _accelerometerChangeEnable(boolean enable) {
        this.enabled = enable;
    }

    @Override
    public final void _startAccelerometer(int interval, int type) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new StartAccelerometerTask(this, interval, type));
    }

    @Override
    public final void _stopAccelerometer() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new StopAccelerometerTask(this));
    }
}
