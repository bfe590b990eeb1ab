/*
 * Ties NativeGameBridge's native state to game state changes. The native side is created just
 * before a move from state 0 to state 1, and destroyed when the game returns to state 0 or that
 * move fails.
 */
package com.cocos.game;

public final class NativeStateChangeListener implements CocosGameHandleV2.GameStateChangeListener {
    public final NativeGameBridge owner;
    public final GameSystemJNI gameSystem;

    public NativeStateChangeListener(NativeGameBridge owner, GameSystemJNI gameSystem) {
        this.owner = owner;
        this.gameSystem = gameSystem;
    }

    @Override
    public final void onFailure(int oldState, int newState, Throwable error) {
        // Undoes the nativeCreate done in preStateChange for the same transition.
        if (oldState == 0 && newState == 1) {
            this.owner.nativeDestroy(this.gameSystem.getJNIPtr());
        }
    }

    @Override
    public final void onStateChanged(int oldState, int newState) {
        if (newState == 0) {
            this.owner.nativeDestroy(this.gameSystem.getJNIPtr());
        }
    }

    @Override
    public final void preStateChange(int oldState, int newState) {
        if (oldState == 0 && newState == 1) {
            this.owner.nativeCreate(this.gameSystem.getJNIPtr());
        }
    }
}
