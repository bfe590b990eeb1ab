// Stands in for the maker's SDK (its engine task scheduler), which cannot be had: the member ComponentHolder's
// preload role calls.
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
