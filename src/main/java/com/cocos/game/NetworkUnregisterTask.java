/*
 * Unregisters the monitor's connectivity receiver if it is registered, clearing the flag first so
 * that running the task again does nothing.
 */
package com.cocos.game;

public final class NetworkUnregisterTask implements Runnable {
    public final NetworkStatusMonitor monitor;


    public NetworkUnregisterTask(NetworkStatusMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void run() {
        if (this.monitor.registered) {
            this.monitor.registered = false;
            GameSystemJNI system = this.monitor.gameSystem;
            system.context.unregisterReceiver(this.monitor);
        }
    }
}
