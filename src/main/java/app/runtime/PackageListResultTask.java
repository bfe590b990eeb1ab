/*
 * Runs on the main thread to hand one background result to its callback, with id choosing how
 * owner and arg are cast. Owner is the request object that posted the task. Arg is its payload: a
 * Bundle array for a listing, a Throwable for a login failure, and for 15 a value passed on to the
 * package manager once per waiting listener. Any id not handled here, 8 included, takes the
 * listing branch, so owner must then be a CoreNotifyTask.
 */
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
            case 15: {
                // An SDK package download finished processing (installed or not): each waiting
                // listener hears it through the package manager, then the task is released.
                app.sysalor.DispatchTask request = (app.sysalor.DispatchTask) this.owner;
                app.preload.DownloadTask task = (app.preload.DownloadTask) ((app.playback.ComponentHolder) request.primary).target;
                app.download.GamePackageManager manager = (app.download.GamePackageManager) task.processor.target;
                // Status and completion time are written before the listeners are walked.
                task.status = tech.sud.gip.core.PkgDownloadStatus.PKG_DOWNLOAD_COMPLETED;
                task.completedTime = System.currentTimeMillis();
                for (Object listener : task.listeners) {
                    manager.startDownload((String) request.secondary, this.arg, task.progress, ((app.download.DownloadListener) listener).callback);
                }
                // Release comes only after the loop, because the loop still reads the task's
                // listeners and progress.
                task.release();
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
