/*
 * Runnable that reports a CoreInstallTask's progress to that task's listener: kind 0 signals that
 * installation has started, and any other kind signals success.
 */
package app.runtime;

public final class InstallNotifier implements Runnable {
    public final CoreInstallTask owner;
    public final int kind;

    public InstallNotifier(CoreInstallTask task, int kind) {
        this.kind = kind;
        this.owner = task;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.owner.listener.onInstallStart();
                break;
            default:
                this.owner.listener.onInstallSuccess();
        }
    }
}
