/*
 * Completes a detection as a success when run, reporting through a ResultRunnable built from the
 * collector.
 */
package app.detection;

import app.core.ResultRunnable;

/**
 * Ends a detection on the main thread. Mode 1: every check has answered (or there was none to
 * run), so the detection itself succeeded; each step carries its own result.
 */
public final class DetectionCompletion implements Runnable {

    public final DetectionCollector collector;
    public final int mode;

    public DetectionCompletion(DetectionCollector collector, int mode) {
        this.collector = collector;
        this.mode = mode;
    }

    @Override
    public void run() {
        // A detection that has already ended, by this path or another, is not completed a second
        // time.
        if (collector.finished) {
            return;
        }
        new ResultRunnable(collector, 0, "success", 2).run();
    }
}
