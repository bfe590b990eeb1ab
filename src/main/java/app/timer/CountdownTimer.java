/*
 * Runs a countdown by posting delayed ticks on the main thread's handler. The tick task reads and
 * updates remaining, interval and listener, so interval must be set before the first scheduleNext.
 */
package app.timer;

import android.os.Handler;
import android.os.Looper;

import app.core.PackageListFailTask;

/**
 * A countdown of remaining ms in steps of interval ms: each tick is PackageListFailTask 26 on the
 * main thread, and the listener hears when it runs out. running false stops it.
 */
public final class CountdownTimer {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean running;
    public long remaining;
    public long interval;
    public Listener listener;

    /** Posts the next tick one interval from now. */
    public void scheduleNext() {
        // Each call posts a new task, so two calls before a tick leave two ticks pending.
        handler.postDelayed(new PackageListFailTask(26, this), interval);
    }

    /** Hears the end of the countdown. */
    public interface Listener {
        void onFinish();
    }
}
