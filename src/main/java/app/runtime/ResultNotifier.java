/*
 * Runs one notification on a CleanUpTask's listener: kind 0 calls onCleanUpStart, and any other
 * kind calls onSuccess.
 */
package app.runtime;

public final class ResultNotifier implements Runnable {
    public final CleanUpTask listener;
    public final int kind;

    public ResultNotifier(CleanUpTask cleanUpTask, int kind) {
        super();
        this.kind = kind;
        this.listener = cleanUpTask;
    }

    @Override
    public final void run() {
        int i = this.kind;
        if (i != 0) {
            this.listener.listener.onSuccess();
            return;
        }
        this.listener.listener.onCleanUpStart();
    }
}
