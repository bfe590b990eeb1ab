/*
 * Drives a GameViewJNI's native lifecycle from game state changes: the 0-to-1 transition creates
 * the native view, and reaching state 0 or failing the 0-to-1 transition destroys it.
 */
package com.cocos.game;

public final class GameViewStateListener implements CocosGameHandleV2.GameStateChangeListener {
    public final GameViewJNI view;

    public GameViewStateListener(GameViewJNI view) {
        this.view = view;
    }

    @Override
    public final void preStateChange(int oldState, int newState) {
        if (oldState == 0 && newState == 1) {
            this.view.nativeCreate(this.view.nativePtr);
        }

    }

    @Override
    public final void onStateChanged(int oldState, int newState) {
        // Each new state is copied into touchState, which onTouchEvent checks against 3.
        this.view.touchState = newState;
        if (newState == 0) {
            this.view.nativeDestroy(this.view.nativePtr);
        }

    }

    @Override
    public final void onFailure(int oldState, int newState, Throwable error) {
        if (oldState == 0 && newState == 1) {
            this.view.nativeDestroy(this.view.nativePtr);
        }

    }
}
