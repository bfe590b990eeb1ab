/*
 * Keeps a per-load record. The constructor starts the total timer, each report or upload formats
 * one line, and add appends that line to reports under a lock and writes it to the file log tagged
 * with mgId. The download and launch timers are not started here, so their readings depend on the
 * callers that start them. Every duration is read at the moment the line is formatted.
 */
package app.stats;

import app.error.LoadError;

import org.json.JSONObject;

import tech.sud.base.utils.SudStopwatch;
import tech.sud.logger.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Timing and outcome of one game load. The total timer runs from the load's start, the launch
 * timer from the engine's start; each report is kept in order and written to the SDK log.
 */
public class LoadGameStats {

    public final String mgId;
    public final SudStopwatch totalTimer = new SudStopwatch();
    public final SudStopwatch downloadTimer = new SudStopwatch();
    public final SudStopwatch launchTimer = new SudStopwatch();
    /**
     * Appended to only in add, while holding the list's own monitor.
     */
    public final List<String> reports = new ArrayList<>();
    /**
     * Starts as a LoadError named loadGame; upload prints it through string concatenation, which
     * uses its toString.
     */
    public LoadError error = new LoadError("loadGame");
    public boolean finished;
    public boolean started;
    public boolean multiProcess;
    public boolean percentStarted;
    public boolean percentFlag;
    public boolean active;

    public LoadGameStats(String mgId) {
        this.mgId = mgId;
        totalTimer.start();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Reports one load step: its name, the loading bar value and the game's own data.
     */
    public void report(String step, int progress, JSONObject data) {
        // For example, report("download", 40, null) logs "step:download progress:40 data:null".
        add("step:" + step + " progress:" + progress + " data:" + data);
    }

    /**
     * Reports the game start.
     */
    public void report(boolean start) {
        // launchMs reads the launch timer at call time, so calling this earlier or later changes
        // the reported value.
        add("startGame:" + start + " multiProcess:" + multiProcess + " launchMs:" + launchTimer.getElapsedTimeInMillis());
    }

    /**
     * Ends the load: no further step changes its outcome.
     */
    public void finish() {
        this.finished = true;
    }

    /**
     * Sends the load's outcome with the timers' durations.
     */
    public void upload() {
        // All three timers are read in the same call, so the durations are consistent with one
        // another at that moment.
        add("loadResult:" + error + " totalMs:" + totalTimer.getElapsedTimeInMillis()
                + " downloadMs:" + downloadTimer.getElapsedTimeInMillis() + " launchMs:" + launchTimer.getElapsedTimeInMillis());
    }

    private void add(String line) {
        // The lock covers only the list update; the file log is written outside it, so log lines
        // from concurrent callers may appear in a different order than in reports.
        synchronized (reports) {
            reports.add(line);
        }
        LogUtils.file("LoadGameStatsManager", "mgId:" + mgId + " " + line);
    }
}
