package app.runtime;

import app.sysalor.DispatchTask;

/**
 * The login server's reply on the main thread: its ret_code and data.runtime_code go to the login
 * callback that the request (DispatchTask 8) carries.
 */
public final class DispatchRunnable implements Runnable {
    public final DispatchTask task;
    public final int retCode;
    public final String runtimeCode;

    public DispatchRunnable(DispatchTask task, int retCode, String runtimeCode) {
        this.task = task;
        this.retCode = retCode;
        this.runtimeCode = runtimeCode;
    }

    @Override
    public final void run() {
        ((callbacks.Callback) this.task.primary).onLoginResult(this.retCode, this.runtimeCode);
    }
}
