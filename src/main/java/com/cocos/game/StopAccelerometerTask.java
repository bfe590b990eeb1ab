/*
 * Performs a stop request on the main thread and reports the result to native code.
 */
package com.cocos.game;

public final class StopAccelerometerTask implements Runnable {
    public final AssetJNI module;

    public StopAccelerometerTask(AssetJNI module) {
        this.module = module;
    }

    @Override
    public final void run() {
        boolean success;
        if (this.module.system.isActive()) {
            success = AssetJNI.unregisterSensor(this.module);
        } else {
            success = this.module.sensorManager != null;
        }
        if (success) {
            this.module.started = false;
        }
        this.module.nativeStopAccelerometerCallComplete(this.module.system.getJNIPtr(), success);
    }
}
