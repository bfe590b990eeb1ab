/*
 * Creates the dispatcher's native side just before a move from state 0 to state 1, and destroys it
 * when the game enters state 0 or that same move fails. Every failure, whatever its states, is
 * logged with its cause.
 */
package com.cocos.game;

import android.util.Log;

public final class CustomCommandStateListener implements CocosGameHandleV2.GameStateChangeListener {
    public final CustomCommandDispatcher owner;

    public CustomCommandStateListener(CustomCommandDispatcher owner) {
        this.owner = owner;
    }

    @Override
    public void onStateChanged(int oldState, int iNewState) {
        if (iNewState == 0) {
            owner.nativeDestroy(owner.gameSystem.getJNIPtr());
        }
    }

    @Override
    public void onFailure(int oldState, int iNewState, Throwable cause) {
        if (oldState == 0 && iNewState == 1) {
            owner.nativeDestroy(owner.gameSystem.getJNIPtr());
        }
        // The cause is joined by string concatenation, so a null cause prints as "null".
        String text = "CustomCommand onFailure" + cause;
        CocosRuntimeLogJNI.Log(5, "rt_custom_command_java", text);
        Log.e("rt_custom_command_java", text);
    }

    @Override
    public void preStateChange(int oldState, int iNewState) {
        if (oldState == 0 && iNewState == 1) {
            owner.nativeCreate(owner.gameSystem.getJNIPtr());
        }
    }
}
