package app.runtime;

import android.os.Bundle;

import app.core.CoreNotifyTask;

/**
 * One main-thread result, chosen by id. 8: a plugin listing (CoreNotifyTask 7) finished; its
 * ListCallback gets the plugins.
 */
public final class PackageListResultTask implements Runnable {
    public final int id;
    public final Object owner;
    public final Object arg;

    public PackageListResultTask(int id, Object owner, Object arg) {
        this.id = id;
        this.owner = owner;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 8:
            default: {
                ((ListCallback) ((CoreNotifyTask) this.owner).payload).onListSuccess((Bundle[]) this.arg);
                return;
            }
        }
    }
}
