/*
 * Keeps the accelerometer module in step with game state changes. Leaving state 0 for 1 creates
 * the native module, or destroys it again if that move fails. Heading to state 0 unregisters the
 * sensor, clears the flags and destroys it. Moving from 1 to 2 re-registers a started sensor, and
 * moving to 1 from any state but 0 unregisters it, so readings stop while in state 1.
 */
package com.cocos.game;

public final class AccelerometerStateListener implements CocosGameHandleV2.GameStateChangeListener {

    public final AssetJNI module;

    public AccelerometerStateListener(AssetJNI module) {
        this.module = module;
    }

    @Override
    public final void preStateChange(int currentState, int nextState) {
        if (currentState == 0 && nextState == 1) {
            this.module.nativeCreate(this.module.system.getJNIPtr());
        } else if (nextState == 0) {
            AssetJNI.unregisterSensor(this.module);
        }
    }

    @Override
    public final void onStateChanged(int currentState, int nextState) {
        if (nextState == 0) {
            this.module.started = false;
            this.module.registered = false;
            this.module.nativeDestroy(this.module.system.getJNIPtr());
        } else if (nextState != 1) {
            // Re-registers with the saved rate and type only if the game had started the sensor.
            if (nextState == 2 && currentState == 1 && this.module.started) {
                AssetJNI.registerSensor(this.module, this.module.rate, this.module.sensorType);
            }
        } else if (currentState != 0 && this.module.registered) {
            AssetJNI.unregisterSensor(this.module);
        }
    }

    @Override
    public final void onFailure(int currentState, int nextState, Throwable err) {
        if (currentState == 0 && nextState == 1) {
            this.module.started = false;
            this.module.registered = false;
            this.module.nativeDestroy(this.module.system.getJNIPtr());
        }
    }
}
