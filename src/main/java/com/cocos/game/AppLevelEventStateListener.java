/*
 * Creates the native app-level event module just before the game moves from state 0 to 1. It
 * destroys that module when the game reaches state 0 again, or when that first move fails. Every
 * call passes the owner's game system JNI pointer.
 */
package com.cocos.game;

/**
 * Ties the native app-level event module's lifetime to game state transitions.
 */
public final class AppLevelEventStateListener implements CocosGameHandleV2.GameStateChangeListener {
    public final ModuleRuntimeAppLevelEventJNI owner;

    public AppLevelEventStateListener(ModuleRuntimeAppLevelEventJNI owner) {
        this.owner = owner;
    }

    @Override
    public final void onFailure(int oldState, int newState, Throwable error) {
        // A failed start from state 0 to 1 destroys what preStateChange created.
        if (oldState == 0 && newState == 1) {
            this.owner.nativeDestroy(this.owner.gameSystem.getJNIPtr());
        }
    }

    @Override
    public final void onStateChanged(int oldState, int newState) {
        if (newState == 0) {
            // Any move into state 0 destroys the module, whatever the old state was.
            this.owner.nativeDestroy(this.owner.gameSystem.getJNIPtr());
        }
    }

    @Override
    public final void preStateChange(int oldState, int newState) {
        // Only the 0 to 1 step creates the module; moves between other states leave it as it is.
        if (oldState == 0 && newState == 1) {
            this.owner.nativeCreate(this.owner.gameSystem.getJNIPtr());
        }
    }
}
