/*
 * Runs on the main thread with owner cast, by id, to the task that posted it, while arg carries
 * either a Throwable or a Bundle array. In cases 1 and 5 the bookkeeping is cleared before the
 * callback runs, so a callback that starts new work under the same key finds no leftover entry.
 * Any id other than 1 and 5 is treated as a plugin install failure.
 */
package app.runtime;

import android.os.Bundle;


/**
 * One main-thread result of the runtime's tasks, chosen by id. 1: a user's game removal failed
 * (the task leaves the pending list, then the listener hears the failure). 5: a package listing
 * finished (the request leaves both maps, then the listener gets the packages). 6: a plugin
 * install failed (every listener of the install hears it).
 */
public final class PluginFailureTask implements Runnable {
    public final int id;
    public final Object owner;
    public final Object arg;

    public PluginFailureTask(int id, Object owner, Object arg) {
        this.id = id;
        this.owner = owner;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 1: {
                UserRemoveTask task = (UserRemoveTask) this.owner;
                UserRemoveTask.removeUser(task, task.userId);
                task.callback.onFailure((Throwable) this.arg);
                return;
            }
            case 5: {
                PackageListTask task = (PackageListTask) this.owner;
                task.pendingRequests.remove(task.requestKey);
                task.activeRequests.remove(task.requestKey);
                task.callback.onListSuccess((Bundle[]) this.arg);
                return;
            }
            default: {
                PluginInstallTask task = (PluginInstallTask) this.owner;
                task.listener.onInstallFailure(task.args, (Throwable) this.arg);
                return;
            }
        }
    }
}
