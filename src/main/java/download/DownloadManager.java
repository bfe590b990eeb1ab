/*
 * schedule is the only entry point. It builds the shared downloader on first use, drops released
 * or cancelled tasks and counts the started ones. It then starts waiting tasks from the front of
 * the list until three are running. Because it is synchronized, two schedule calls never
 * interleave over the list.
 */
package download;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.preload.DownloadTask;
import runtime.SequenceCounter;
import tech.sud.base.utils.Utils;
import tech.sud.gip.asr.base.CacheStore;
import tech.sud.gip.core.PkgDownloadStatus;

/**
 * The SDK's queue of game-package downloads: tasks run in queue order, a few at a time, through
 * one downloader.
 */
public final class DownloadManager {
    public static final String TAG = "SudDownloadManager";
    public static final int MAX_RUNNING = 3;
    public final List<DownloadTask> tasks = new ArrayList<>();
    public final SequenceCounter idCounter = new SequenceCounter();
    public CacheStore downloadConfig;

    /** Starts waiting tasks in queue order while fewer than MAX_RUNNING run; finished tasks leave the queue. */
    public synchronized void schedule() {
        if (downloadConfig == null) {
            // Created on the first schedule, rooted in the app cache's sud/mgp/download folder,
            // with MAX_RUNNING as its second argument.
            downloadConfig = new CacheStore(new File(Utils.getApp().getCacheDir(), "sud/mgp/download").getAbsolutePath(), MAX_RUNNING);
        }
        int running = 0;
        // Walks backwards, so removing index i does not shift the entries still to be visited.
        for (int i = tasks.size() - 1; i >= 0; i--) {
            DownloadTask task = tasks.get(i);
            if (task.released || task.status == PkgDownloadStatus.PKG_DOWNLOAD_CANCELED) {
                tasks.remove(i);
            } else if (task.started) {
                // A started task counts toward the limit until it is released or cancelled and
                // then removed.
                running++;
            }
        }
        for (DownloadTask task : tasks) {
            if (running >= MAX_RUNNING) {
                return;
            }
            // Example: with five waiting tasks and one running, the first two waiting tasks start
            // and the loop returns before the third. Tasks in any other status are never started
            // here.
            if (!task.started && task.status == PkgDownloadStatus.PKG_DOWNLOAD_WAITING) {
                if (task.downloader == null) {
                    // A task that already has a downloader keeps it; only tasks without one get
                    // the shared store.
                    task.downloader = downloadConfig;
                }
                task.start();
                running++;
            }
        }
    }
}
