/*
 * Carries out a start request on the main thread and reports success to native code.
 */
package com.cocos.game;

public final class StartAccelerometerTask implements Runnable {
    public final AssetJNI module;
    public final int rate;
    public final int sensorType;

    public StartAccelerometerTask(AssetJNI module, int rate, int sensorType) {
        this.module = module;
        this.rate = rate;
        this.sensorType = sensorType;
    }

    @Override
    public final void run() {
        boolean success;
        // While the game is inactive, the settings are only stored and counted as success. A later
        // state change can then register them, because started is set.
        if (this.module.system.isActive()) {
            success = AssetJNI.registerSensor(this.module, this.rate, this.sensorType);
        } else if (this.module.sensorManager == null) {
            success = false;
        } else {
            this.module.rate = this.rate;
            this.module.sensorType = this.sensorType;
            success = true;
        }
        if (success) {
            this.module.started = true;
        }
        this.module.nativeStartAccelerometerCallComplete(this.module.system.getJNIPtr(), success);
    }
}
