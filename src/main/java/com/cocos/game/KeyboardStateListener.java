/*
 * Ties the keyboard module's native side to game state: the 0-to-1 transition creates it, reaching
 * state 0 destroys it, and a failed 0-to-1 transition destroys it after logging the error to both
 * the runtime log and logcat.
 */
package com.cocos.game;

import android.util.Log;

public final class KeyboardStateListener implements CocosGameHandleV2.GameStateChangeListener {
    public final SoftKeyboardController owner;

    public KeyboardStateListener(SoftKeyboardController owner) {
        this.owner = owner;
    }

    @Override
    public final void preStateChange(int oldState, int newState) {
        if (oldState == 0 && newState == 1) {
            this.owner.nativeCreate(this.owner.system.getJNIPtr());
        } else if (newState == 0) {
            this.owner.hideKeyboard();
        }

    }

    @Override
    public final void onStateChanged(int oldState, int newState) {
        if (newState == 0) {
            this.owner.nativeDestroy(this.owner.system.getJNIPtr());
        }

    }

    @Override
    public final void onFailure(int oldState, int newState, Throwable error) {
        String message = "ModuleKeyboard onFailure:".concat(String.valueOf(error));
        CocosRuntimeLogJNI.Log(5, "rt_keyboard_java", message);
        Log.e("rt_keyboard_java", message);
        if (oldState == 0 && newState == 1) {
            this.owner.nativeDestroy(this.owner.system.getJNIPtr());
        }

    }
}
