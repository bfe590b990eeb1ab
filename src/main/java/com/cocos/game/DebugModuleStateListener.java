/*
 * Ties the debug console module's native lifetime to game state changes. The 0-to-1 transition
 * creates the native module and stores the returned value in debugFlags. Reaching state 0, or
 * failing the 0-to-1 transition, clears lastMessage, hides and unregisters the console listener if
 * one exists, and destroys the native module with that same debugFlags value.
 */
package com.cocos.game;

import android.util.Log;

public final class DebugModuleStateListener implements CocosGameHandleV2.GameStateChangeListener {
    public final GameSystemJNI system;
    public final VConsoleModule debugModule;

    public DebugModuleStateListener(VConsoleModule debugModule, GameSystemJNI system) {
        this.debugModule = debugModule;
        this.system = system;
    }

    @Override
    public final void preStateChange(int oldState, int newState) {
        if (oldState == 0 && newState == 1) {
            // The value stored here is the one nativeDestroy receives later, in both the state-0
            // and the failure paths.
            this.debugModule.debugFlags = this.debugModule.nativeCreate(this.system.getJNIPtr());
        }

    }

    @Override
    public final void onStateChanged(int oldState, int newState) {
        if (newState == 0) {
            this.debugModule.lastMessage = 0L;
            if (this.debugModule.consoleListener != null) {
                this.debugModule.consoleVisible = false;
                this.debugModule.consoleListener.onUnregisterListener();
            }

            this.debugModule.nativeDestroy(this.system.getJNIPtr(), this.debugModule.debugFlags);
        }

    }

    @Override
    public final void onFailure(int oldState, int newState, Throwable error) {
        // The same message goes to the runtime log and to logcat.
        String message = "ModuleDebuggable onFailure:".concat(String.valueOf(error));
        CocosRuntimeLogJNI.Log(5, "rt_debug_jni", message);
        Log.e("rt_debug_jni", message);
        // Only a failed 0-to-1 transition is cleaned up, which undoes the creation done in
        // preStateChange.
        if (oldState == 0 && newState == 1) {
            this.debugModule.lastMessage = 0L;
            if (this.debugModule.consoleListener != null) {
                this.debugModule.consoleVisible = false;
                this.debugModule.consoleListener.onUnregisterListener();
            }

            this.debugModule.nativeDestroy(this.system.getJNIPtr(), this.debugModule.debugFlags);
        }

    }
}
