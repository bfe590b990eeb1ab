/*
 * Ties the network monitor's native object and broadcast receiver to game state changes. The
 * native side is created before the move from state 0 to 1, and the receiver is unregistered
 * before any move to 0. If the move from 0 to 1 fails, the failure is logged to both the runtime
 * log and logcat, pending type queries are dropped and the native side is destroyed.
 */
package com.cocos.game;

import android.util.Log;

public final class NetworkStateListener implements CocosGameHandleV2.GameStateChangeListener {
    public final NetworkStatusMonitor monitor;


    public NetworkStateListener(NetworkStatusMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void onFailure(int state, int willState, Throwable error) {
        // The error must be non-null, but its message may be null, so a fixed text is used in that
        // case.
        String message = error.getMessage();
        if (null == message) {
            message = "unknown error";
        }

        CocosRuntimeLogJNI.Log(Log.WARN, "rt_network_java", message);
        Log.e("rt_network_java", message);

        if (state == 0 && willState == 1) {
            this.monitor.callbackList.clear();
            this.monitor.nativeDestroy(this.monitor.gameSystem.getJNIPtr());
        }
    }


    @Override
    public final void onStateChanged(int oldState, int newState) {
        // Any transition into state 0 drops pending queries and destroys the native side.
        if (newState == 0) {
            this.monitor.callbackList.clear();
            this.monitor.nativeDestroy(this.monitor.gameSystem.getJNIPtr());
        }
    }


    @Override
    public final void preStateChange(int state, int willState) {
        if (state == 0 && willState == 1) {
            this.monitor.nativeCreate(this.monitor.gameSystem.getJNIPtr());
        } else if (willState == 0 && this.monitor.registered) {
            this.monitor.registered = false;
            GameSystemJNI system = this.monitor.gameSystem;
            system.context.unregisterReceiver(this.monitor);
        }
    }

}
