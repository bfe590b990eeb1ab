/*
 * Creates the native clipboard module just before the game moves from state 0 to 1. It destroys
 * that module when the game reaches state 0 again, or when that first move fails. Every call
 * passes the owner's game system JNI pointer.
 */
package com.cocos.game;

/**
 * Ties the native clipboard module's lifetime to game state transitions.
 */
public final class ClipboardStateListener implements CocosGameHandleV2.GameStateChangeListener {
    public final ClipboardJNI owner;

    public ClipboardStateListener(ClipboardJNI owner) {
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
            // Destroys on any move into state 0, regardless of the old state.
            this.owner.nativeDestroy(this.owner.gameSystem.getJNIPtr());
        }
    }

    @Override
    public final void preStateChange(int oldState, int newState) {
        // Other moves, such as between non-zero states, change nothing.
        if (oldState == 0 && newState == 1) {
            this.owner.nativeCreate(this.owner.gameSystem.getJNIPtr());
        }
    }
}
