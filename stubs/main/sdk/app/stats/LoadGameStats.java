// Stands in for the maker's SDK (LoadGameStatsManager), which cannot be had: the members ComponentHolder's loading
// role calls.
package app.stats;

import app.error.LoadError;
import tech.sud.base.utils.SudStopwatch;
import tech.sud.logger.LogUtils;

/** Timings and outcome of one game load; finish freezes them, upload logs the result. */
public final class LoadGameStats {
    public final SudStopwatch totalTimer = new SudStopwatch();
    public final SudStopwatch downloadTimer = new SudStopwatch();
    public final SudStopwatch launchTimer = new SudStopwatch();
    public final LoadError error = new LoadError();
    public boolean multiProcess;
    public boolean started;
    public boolean finished;

    public void report(boolean success) {
        LogUtils.file("LoadGameStatsManager", "report success=" + success + " total=" + totalTimer.getElapsedTimeInMillis());
    }

    public void finish() {
        finished = true;
    }

    public void upload() {
        LogUtils.file("LoadGameStatsManager", "upload code=" + error.code + " message=" + error.message
                + " total=" + totalTimer.getElapsedTimeInMillis() + " download=" + downloadTimer.getElapsedTimeInMillis()
                + " launch=" + launchTimer.getElapsedTimeInMillis());
    }
}
