/*
 * Runnable that vibrates for the stored duration, then tells native code whether it worked,
 * passing the same duration back.
 */
package com.cocos.game;

public final class VibrateTask implements Runnable {
    public final GameSystemJNI gameSystem;
    public final long duration;


    public VibrateTask(GameSystemJNI gameSystem, long duration) {
        this.gameSystem = gameSystem;
        this.duration = duration;
    }

    @Override
    public final void run() {
        boolean success = VibrateUtil.vibrate(this.gameSystem.context, duration);
        // The native callback is made even when vibrating fails, with success false.
        ModuleRuntimeVibrateJNI.nativeVibrateCallComplete(this.gameSystem.getJNIPtr(), success, duration);
    }
}
