/*
 * Marks the engine as started and starts the launch timer of any stats attached beforehand.
 */
package app.control;

import app.stats.LoadGameStats;

import tech.sud.logger.LogUtils;

/**
 * The engine a loaded game runs on. The load stats are attached before start, so the start is
 * timed into them.
 */
public class EngineController {

    public LoadGameStats stats;
    public boolean started;

    public void attach(LoadGameStats stats) {
        this.stats = stats;
    }

    public void start() {
        this.started = true;
        // With no stats attached, start still runs and logs but times nothing. Stats attached
        // after start miss the timer.
        if (stats != null) {
            stats.launchTimer.start();
        }
        // getClass() puts the runtime subclass's name in the log.
        LogUtils.file("EngineController", getClass().getSimpleName() + " start");
    }
}
