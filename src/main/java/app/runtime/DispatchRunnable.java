/*
 * The constructor chooses the mode: with a DispatchTask, run sends the return code and runtime
 * code to the task's primary login callback; with a description and name, task stays null and run
 * only writes one line to the SudRequestStat log file.
 */
package app.runtime;

import app.sysalor.DispatchTask;
import tech.sud.logger.LogUtils;

/**
 * The login server's reply on the main thread: its ret_code and data.runtime_code go to the login
 * callback that the request (DispatchTask 8) carries. Made with a request's statistics instead
 * (CoreNotifyTask 0 and 1, no task), it writes them to the log file.
 */
public final class DispatchRunnable implements Runnable {
    public final DispatchTask task;
    public final int retCode;
    public final String runtimeCode;
    public String description;
    public String name;

    public DispatchRunnable(DispatchTask task, int retCode, String runtimeCode) {
        this.task = task;
        this.retCode = retCode;
        this.runtimeCode = runtimeCode;
    }

    public DispatchRunnable(int retCode, String description, String name) {
        // Delegating with a null task is what selects the logging path in run.
        this(null, retCode, null);
        this.description = description;
        this.name = name;
    }

    @Override
    public final void run() {
        if (this.task == null) {
            // The log line is the name, a space, then the description.
            LogUtils.file("SudRequestStat", this.name + " " + this.description);
            return;
        }
        ((callbacks.Callback) this.task.primary).onLoginResult(this.retCode, this.runtimeCode);
    }
}
