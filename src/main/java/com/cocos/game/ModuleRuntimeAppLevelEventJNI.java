/*
 * Tracks whether audio is interrupted and forwards begin and end events to native code using the
 * game system's JNI pointer. The constructor registers an AppLevelEventStateListener.
 */
package com.cocos.game;

final class ModuleRuntimeAppLevelEventJNI {
    /**
     * Set by audioInterruptionBegin and cleared by audioInterruptionEnd; it starts false.
     */
    public boolean audioInterrupted = false;
    public final GameSystemJNI gameSystem;

    public ModuleRuntimeAppLevelEventJNI(GameSystemJNI gameSystem) {
        this.gameSystem = gameSystem;

        gameSystem.addGameStateChangeListener(new AppLevelEventStateListener(this));
    }

    public void audioInterruptionBegin() {
        // The flag is updated before the native call, so it already reflects the new state while
        // native code runs.
        audioInterrupted = true;
        nativeAudioInterruptionBegin(gameSystem.getJNIPtr());
    }

    public void audioInterruptionEnd() {
        audioInterrupted = false;
        nativeAudioInterruptedEnd(gameSystem.getJNIPtr());
    }

    final native void nativeCreate(long jniPtr);

    final native void nativeDestroy(long jniPtr);

    private native void nativeAudioInterruptionBegin(long jniPtr);

    private native void nativeAudioInterruptedEnd(long jniPtr);

    private static native void NativeInit();

    static {
        NativeInit();
    }
}
