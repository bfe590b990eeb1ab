package app.runtime;

import android.os.Bundle;

import app.core.CoreNotifyTask;
import app.sysalor.DispatchTask;

/**
 * One main-thread result, chosen by id. 8: a plugin listing (CoreNotifyTask 7) finished; its
 * ListCallback gets the plugins. 13 and 14: the login request (DispatchTask 8) failed to reach the
 * server or got a reply that is not the expected JSON; its callback hears the failure.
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
            case 13:
            case 14: {
                ((callbacks.Callback) ((DispatchTask) this.owner).primary).onLoginFailure((Throwable) this.arg);
                return;
            }
            case 8:
            default: {
                ((ListCallback) ((CoreNotifyTask) this.owner).payload).onListSuccess((Bundle[]) this.arg);
                return;
            }
        }
    }
}
