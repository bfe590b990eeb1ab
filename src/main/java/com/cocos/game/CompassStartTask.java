/*
 * Main-thread task that registers the compass sensors when the game system is active and always
 * reports the result to native code; on success it sets running, so a later resume registers them
 * again.
 */
package com.cocos.game;

public final class CompassStartTask implements Runnable {
    public final MemoryJNI compass;


    public CompassStartTask(MemoryJNI compass) {
        this.compass = compass;
    }

    @Override
    public final void run() {
        boolean ok;
        if (this.compass.system.isActive()) {
            ok = MemoryJNI.startSensors(this.compass);
        } else {
            ok = this.compass.sensorManager != null;
        }

        if (ok) {
            this.compass.running = true;
        }


        this.compass.nativeStartCompassCallComplete(this.compass.system.getJNIPtr(), ok);
    }
}
