/*
 * Main-thread counterpart of the start task: it unregisters the compass sensors when the game
 * system is active, clears running on success and always reports the result to native code.
 */
package com.cocos.game;

public final class CompassStopTask implements Runnable {
    public final MemoryJNI compass;

    public CompassStopTask(MemoryJNI compass) {
        this.compass = compass;
    }

    @Override
    public final void run() {
        boolean ok;
        if (this.compass.system.isActive()) {
            ok = MemoryJNI.stopSensors(this.compass);
        } else {
            ok = this.compass.sensorManager != null;
        }

        if (ok) {
            this.compass.running = false;
        }


        this.compass.nativeStopCompassCallComplete(this.compass.system.getJNIPtr(), ok);
    }
}
