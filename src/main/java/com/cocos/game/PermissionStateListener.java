/*
 * Ties the native permission module to game state. It is created on the move from state 0 to 1 and
 * destroyed when that move fails or when the game heads to state 0; every failure is logged.
 */
package com.cocos.game;

import android.util.Log;

public final class PermissionStateListener implements CocosGameHandleV2.GameStateChangeListener {

    public final PermissionJNI module;

    public PermissionStateListener(PermissionJNI module) {
        this.module = module;
    }

    @Override
    public final void preStateChange(int currentState, int nextState) {
        if (currentState == 0 && nextState == 1) {
            this.module.nativeCreate(this.module.system.getJNIPtr());
        }
    }

    @Override
    public final void onStateChanged(int currentState, int nextState) {
        // Destruction happens after the change completes, while creation happens before the change
        // begins.
        if (nextState == 0) {
            this.module.nativeDestroy(this.module.system.getJNIPtr());
        }
    }

    @Override
    public final void onFailure(int currentState, int nextState, Throwable err) {
        String message = "ModuleQueryPermission onFailure：" + err;
        CocosRuntimeLogJNI.Log(5, "rt_permission_java", message);
        Log.e("rt_permission_java", message);
        if (currentState == 0 && nextState == 1) {
            this.module.nativeDestroy(this.module.system.getJNIPtr());
        }
    }
}
