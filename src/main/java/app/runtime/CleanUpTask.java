/*
 * Sweeps only the top level of root and deletes entries whose last modification is older than
 * expiredDays days. Whatever thread runs it, every listener call is posted to a main-looper
 * handler, so the listener always runs on the main thread. cancelled is volatile, so a flag set
 * from another thread is seen by the loop at its next entry.
 */
package app.runtime;

import android.os.Handler;
import android.os.Looper;

import com.cocos.game.CocosGameRuntimeV2;

import java.io.File;
import java.io.IOException;

/**
 * Deletes the entries of the runtime's cache directory that were last modified more than the
 * given number of days ago. The listener hears the start and the end (ResultNotifier 0 and 1) and
 * each removed path on the main thread; setting cancelled stops the walk.
 */
public final class CleanUpTask implements Runnable {
    public final File root;
    public final int expiredDays;
    public final CocosGameRuntimeV2.CleanUpExpiredTemporaryFilesListener listener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public volatile boolean cancelled;

    public CleanUpTask(File root, int expiredDays, CocosGameRuntimeV2.CleanUpExpiredTemporaryFilesListener listener) {
        this.root = root;
        this.expiredDays = expiredDays;
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (listener != null) {
            handler.post(new ResultNotifier(this, 0));
        }
        // Cutoff in milliseconds; for example, expiredDays 7 gives now minus 604,800,000 ms. The
        // 24L makes the product long, so a large day count does not overflow int.
        long expiredBefore = System.currentTimeMillis() - expiredDays * 24L * 60 * 60 * 1000;
        // listFiles returns null when root is missing or is not a directory; then nothing is
        // deleted, but the end notice is still posted.
        File[] files = root.listFiles();
        if (files != null) {
            for (final File file : files) {
                // Checked before each entry; a cancelled or interrupted walk returns at once and
                // never posts the end notice.
                if (cancelled || Thread.currentThread().isInterrupted()) {
                    return;
                }
                // Entries modified at or after the cutoff are kept; a directory is judged only by
                // its own modification time, not by its contents.
                if (file.lastModified() >= expiredBefore) {
                    continue;
                }
                // The result is captured as a final for the posted runnable: success passes null
                // to onRemove, and failure passes an IOException.
                final boolean removed = RuntimeUtils.deletePath(file.getAbsolutePath());
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRemove(file.getAbsolutePath(), removed ? null : new IOException("delete failed"));
                        }
                    });
                }
            }
        }
        // A cancel that arrives after the last entry also suppresses the end notice.
        if (listener != null && !cancelled) {
            handler.post(new ResultNotifier(this, 1));
        }
    }
}
