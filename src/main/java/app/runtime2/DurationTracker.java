/*
 * Measures one play session with a stopwatch. startDuration records the appId, starts timing and
 * posts a DurationReportTask that reports at each interval. reportDuration stops timing, cancels
 * that task and sends one last "user_duration" event. The started flag, reportTask and the
 * stopwatch are shared with DurationReportTask. A stopped tracker can be started again because
 * reportDuration resets started.
 */
package app.runtime2;

import android.os.Handler;

import java.util.UUID;

import runtime.RuntimeCommandHandler;
import runtime.SequenceCounter;
import scheduler.TaskScheduler;
import app.ui.SessionIdHolder;
import app.model.ToastWindow;
import codec.Digests;

import tech.sud.base.utils.SudStopwatch;
import tech.sud.gip.base.ThreadUtils;

public final class DurationTracker {

    public final ToastWindow appInfo;

    public final SudStopwatch stopwatch = new SudStopwatch();
    public final Handler handler = ThreadUtils.getUIHandler();

    public String appId;

    public boolean started;
    public boolean stopped;
    public DurationReportTask reportTask;

    public String sessionToken;
    public boolean reportEnabled;

    public DurationTracker(ToastWindow appInfo) {
        this.appInfo = appInfo;
    }

    public synchronized String getSessionToken() {
        // The token is made once per tracker, as a digest of the digest of a random UUID with
        // accountId appended. Because the method is synchronized, concurrent callers all get the
        // same value.
        if (sessionToken == null) {
            sessionToken = Digests.digest(Digests.digest(UUID.randomUUID().toString()) + appInfo.accountId);
        }
        return sessionToken;
    }

    /**
     * Starts measuring the game's play time for appId; while it runs, a user_duration report goes
     * out every interval ms.
     */
    public synchronized void startDuration(String appId, long interval) {
        // Any later call is ignored until reportDuration clears started, so the first appId and
        // interval are the ones kept.
        if (started) {
            return;
        }
        this.appId = appId;
        started = true;
        stopwatch.start();
        reportTask = new DurationReportTask(this, interval);
        handler.postDelayed(reportTask, interval);
    }

    public void reportDuration() {
        if (started) {
            started = false;
            // The checks of started and reportEnabled are made outside the lock. Only stopping the
            // stopwatch and cancelling the task are done under it, which matches startDuration's
            // lock.
            synchronized (DurationTracker.this) {
                stopwatch.stop();
                if (reportTask != null) {
                    handler.removeCallbacks(reportTask);
                    reportTask = null;
                }
            }
            // The elapsed time is read after stop(), so the last event covers the whole session,
            // not a partial period.
            if (reportEnabled) {
                RuntimeCommandHandler event = new RuntimeCommandHandler();
                event.gameId = appId;
                event.userId = SessionIdHolder.sessionId;
                event.activity = appInfo.accountId;
                event.pendingSaves = getSessionToken();
                event.queue = "user_duration";
                SequenceCounter params = new SequenceCounter();
                params.elapsedMs = stopwatch.getElapsedTimeInMillis();
                event.listeners = params;
                String tag = TaskScheduler.tag;
                TaskScheduler.service.reportGameRun(event);
            }
        }
    }
}
