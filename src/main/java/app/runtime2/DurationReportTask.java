/*
 * A repeating runnable tied to one DurationTracker. When the tracker's reportEnabled flag is on,
 * it sends a "user_duration" event holding the app id, the session id, the account id, the session
 * token and the stopwatch's elapsed time. It then re-posts the tracker's current reportTask on the
 * tracker's handler, which keeps the reporting loop going.
 */
package app.runtime2;

import runtime.RuntimeCommandHandler;
import runtime.SequenceCounter;
import scheduler.TaskScheduler;
import app.ui.SessionIdHolder;

public final class DurationReportTask implements Runnable {
    public final DurationTracker owner;
    public final long delayMs;

    public DurationReportTask(DurationTracker durationTracker, long delay) {
        this.owner = durationTracker;
        this.delayMs = delay;
    }

    @Override
    public final void run() {
        DurationTracker durationTracker = this.owner;
        if (durationTracker.reportEnabled) {
            RuntimeCommandHandler event = new RuntimeCommandHandler();
            event.gameId = durationTracker.appId;
            event.userId = SessionIdHolder.sessionId;
            event.activity = durationTracker.appInfo.accountId;
            event.pendingSaves = durationTracker.getSessionToken();
            event.queue = "user_duration";
            SequenceCounter eventParams = new SequenceCounter();
            eventParams.elapsedMs = durationTracker.stopwatch.getElapsedTimeInMillis();
            event.listeners = eventParams;
            String tag = TaskScheduler.tag;
            TaskScheduler.service.reportGameRun(event);
        }
        // The task that gets re-posted is the tracker's current one, not this instance, so after
        // reportDuration sets it to null the loop ends. removeCallbacks first ensures only one
        // copy is ever pending.
        DurationReportTask task = durationTracker.reportTask;
        if (task != null) {
            durationTracker.handler.removeCallbacks(task);
            long delay = this.delayMs;
            // Delays under one second fall back to ten seconds; for example, a delay of 500
            // schedules the next run after 10000 ms.
            if (delay >= 1000) {
                durationTracker.handler.postDelayed(durationTracker.reportTask, delay);
            } else {
                durationTracker.handler.postDelayed(durationTracker.reportTask, 10000);
            }
        }
    }
}
