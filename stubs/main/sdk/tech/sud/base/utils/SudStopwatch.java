// Stands in for the maker's SDK (tech.sud.base.utils.SudStopwatch), which cannot be had: called members only.
package tech.sud.base.utils;

import android.os.SystemClock;

/**
 * Measures elapsed time on the monotonic clock between start and stop; while running, the
 * elapsed time runs up to now.
 */
public final class SudStopwatch {
    private long startedAt;
    private long stoppedAt;
    private boolean running;
    private boolean started;

    public synchronized void start() {
        startedAt = SystemClock.elapsedRealtime();
        running = true;
        started = true;
    }

    public synchronized void stop() {
        if (running) {
            stoppedAt = SystemClock.elapsedRealtime();
            running = false;
        }
    }

    public synchronized long getElapsedTimeInMillis() {
        if (!started) {
            return 0L;
        }
        return (running ? SystemClock.elapsedRealtime() : stoppedAt) - startedAt;
    }
}
