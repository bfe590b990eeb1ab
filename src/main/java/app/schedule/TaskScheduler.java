package app.schedule;

import tech.sud.gip.base.ThreadUtils;

/** Runs a callback for an engine on the UI thread. */
public final class TaskScheduler {
    private TaskScheduler() {
    }

    public static void schedule(Object engine, Object args, Runnable callback) {
        ThreadUtils.postUITask(callback);
    }
}
