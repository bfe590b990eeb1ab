/*
 * Registers the monitor as a receiver for connectivity-change broadcasts; the flag is set before
 * registering, so running the task again while registered does nothing.
 */
package com.cocos.game;

import android.content.IntentFilter;

public final class NetworkRegisterTask implements Runnable {
    public final NetworkStatusMonitor monitor;


    public NetworkRegisterTask(NetworkStatusMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void run() {
        if (!this.monitor.registered) {
            this.monitor.registered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            GameSystemJNI system = this.monitor.gameSystem;
            system.context.registerReceiver(this.monitor, filter);
        }
    }
}
