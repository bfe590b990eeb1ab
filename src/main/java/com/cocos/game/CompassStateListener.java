/*
 * Keeps the compass's native object and sensor registration in step with game state changes. The
 * native side is created before the move from code 0 to state 1, and it is destroyed on entering
 * state 0 or when that move fails. Sensors are unregistered before any move to state 0 and on
 * entering state 1 from a nonzero code. They are registered again on a move from code 1 to state
 * 2, but only if an earlier start request left running set.
 */
package com.cocos.game;

public final class CompassStateListener implements CocosGameHandleV2.GameStateChangeListener {
    public final MemoryJNI compass;

    public CompassStateListener(MemoryJNI compass) {
        this.compass = compass;
    }

    @Override
    public final void onFailure(int code, int state, Throwable error) {
        // A failed creation is undone in the same way as entering state 0, so both flags are clear
        // before the native object goes away.
        if (code == 0 && state == 1) {
            this.compass.sensorsRegistered = false;
            this.compass.running = false;
            this.compass.nativeDestroy(this.compass.system.getJNIPtr());
        }
    }

    @Override
    public final void onStateChanged(int code, int state) {
        switch (state) {
            case 0:
                this.compass.sensorsRegistered = false;
                this.compass.running = false;
                this.compass.nativeDestroy(this.compass.system.getJNIPtr());
                break;
            case 1:
                if (code != 0) {
                    if (this.compass.sensorsRegistered) {
                        MemoryJNI.stopSensors(this.compass);
                    }

                }
                break;
            case 2:
                //恢复
                if (code == 1 && this.compass.running) {
                    MemoryJNI.startSensors(this.compass);
                }
                break;
        }
    }

    @Override
    public final void preStateChange(int code, int state) {
        if (code == 0 && state == 1) {
            this.compass.nativeCreate(this.compass.system.getJNIPtr());
        } else if (state == 0) {
            MemoryJNI.stopSensors(this.compass);
        }
    }

}
