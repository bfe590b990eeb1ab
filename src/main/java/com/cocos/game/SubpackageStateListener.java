/*
 * Creates SubpackageModule's native state just before the game moves from state 0 to state 1. It
 * destroys that state when that move fails or when the game returns to state 0.
 */
package com.cocos.game;

public final class SubpackageStateListener implements CocosGameHandleV2.GameStateChangeListener {
    public final SubpackageModule owner;

    public SubpackageStateListener(SubpackageModule owner) {
        this.owner = owner;
    }

    @Override
    public final void onFailure(int oldState, int newState, Throwable error) {
        if (oldState == 0 && newState == 1) {
            this.owner.nativeDestroy(this.owner.gameSystem.getJNIPtr());
        }
    }

    @Override
    public final void onStateChanged(int oldState, int newState) {
        if (newState == 0) {
            this.owner.nativeDestroy(this.owner.gameSystem.getJNIPtr());
        }
    }

    @Override
    public final void preStateChange(int oldState, int newState) {
        if (oldState == 0 && newState == 1) {
            this.owner.nativeCreate(this.owner.gameSystem.getJNIPtr());
        }
    }
}
