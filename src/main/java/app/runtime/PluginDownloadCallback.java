/*
 * Receives downloader events for a core download and routes them by mode. Mode 0 handles the
 * detail.json fetch: when that file finishes, it starts the download of the files it lists. Any
 * other mode tracks per-file progress in the CoreDownloader and posts a completion notice once
 * every pending file is done. Failures either restart the same request or post an error through
 * the session handler.
 */
package app.runtime;

import android.os.Handler;
import android.util.Log;

import java.util.InputMismatchException;

import app.core.CoreNotifyTask;
import tech.sud.gip.asr.base.CacheStore;

public final class PluginDownloadCallback
implements DownloadCallback {

    public final CoreDownloader task;
    public final String path;
    public final String url;
    public final String hash;
    /**
     * 0 marks the detail.json stage. A non-zero value marks the stage that downloads the core
     * files.
     */
    public final int mode;

    public PluginDownloadCallback(CoreDownloader coreDownloader, String url, String hash, String path, int mode) {
        this.mode = mode;
        this.task = coreDownloader;
        this.url = url;
        this.hash = hash;
        this.path = path;
    }

    private final void logEvent(String string) {
    }

    private final void reportSize(String string, long l2, long l3) {
    }

    private final void reportError(int n2, String string) {
    }

    private final void logFailure(String string) {
    }

    @Override
    public final void onDownloadFailure(String string, Throwable th2) {
        int n2 = this.mode;
        CoreDownloader coreDownloader = this.task;
        // A restarted request keeps this callback's mode, so the retry stays in the same stage.
        if (n2 != 0) {
            // an InputMismatchException triggers a new download request
            if (th2 instanceof InputMismatchException) {
                CacheStore bridge = (CacheStore)coreDownloader.host.bridge;
                bridge.download("rt_core_download", this.url, this.hash, this.path, new PluginDownloadCallback(coreDownloader, this.url, this.hash, this.path, 1));
                return;
            }
            // Any other error is posted with code 4 to the listeners registered for the core's
            // source URL.
            CoreDownloadState host = coreDownloader.host;
            ((Handler)host.handler).post(new CoreNotifyTask(host, coreDownloader.sourceUrl, 4, th2));
            return;
        }
        if (th2 instanceof InputMismatchException) {
            ((CacheStore)coreDownloader.host.bridge).download("rt_core_download", this.url, this.hash, this.path, new PluginDownloadCallback(coreDownloader, this.url, this.hash, this.path, 0));
            return;
        }
        CoreDownloadState host = coreDownloader.host;
        ((Handler)host.handler).post(new CoreNotifyTask(host, coreDownloader.sourceUrl, 4, th2));
    }

    @Override
    public final void onDownloadRetry(int n2, String string) {
        // Retries are logged only for the detail.json stage.
        int n3 = this.mode;
        if (n3 != 0) {
            return;
        }
        RuntimeUtils.postLog(4, "rt_core_download", "onDownloadRetry detail.json");
        Log.w("rt_core_download", "onDownloadRetry detail.json");
    }

    @Override
    public final void onDownloadStart(String string) {
        int n2 = this.mode;
        if (n2 != 0) {
            return;
        }
    }

    @Override
    public final void onFileDone(String string, String string2) {
        int n2 = this.mode;
        if (n2 != 0) {
            CoreDownloader coreDownloader = this.task;
            // The last progress value recorded for this file moves from the pending map into
            // downloadedSize, so the overall total stays the same. For example, a file last
            // reported at 80 adds 80 to downloadedSize and drops out of pendingFiles.
            long l2 = coreDownloader.pendingFiles.get(string2);
            coreDownloader.downloadedSize += l2;
            coreDownloader.pendingFiles.remove(string2);
            // When the last pending file finishes, the counter resets for any later run, and the
            // completion notice is posted with code 5 and configJson.
            if (coreDownloader.pendingFiles.isEmpty()) {
                coreDownloader.downloadedSize = 0L;
                CoreDownloadState host = coreDownloader.host;
                String sourceUrl = coreDownloader.sourceUrl;
                String configJson = coreDownloader.configJson;
                ((Handler)host.handler).post(new CoreNotifyTask(host, sourceUrl, 5, configJson));
            }
            return;
        }
        // In mode 0 the finished file is detail.json, and its path starts the download of the
        // files it describes.
        this.task.startDownload(string2);
    }

    @Override
    public final void onProgress(String string, long l2, long l3) {
        int n2 = this.mode;
        if (n2 != 0) {
            CoreDownloader coreDownloader = this.task;
            // Progress is stored per file path, so repeated reports overwrite the entry rather than
            // adding to it.
            coreDownloader.pendingFiles.put(this.path, l2);
            CoreDownloadState host = coreDownloader.host;
            String sourceUrl = coreDownloader.sourceUrl;
            long downloaded = coreDownloader.downloadedSize;
            // The reported progress is finished bytes plus the latest partial size of each file
            // still in progress. For example, downloadedSize 300 with pending entries 50 and 20
            // reports 370 against totalSize.
            long pending = 0L;
            for (Long size : coreDownloader.pendingFiles.values()) {
                pending += size;
            }
            long total = coreDownloader.totalSize;
            ((Handler)host.handler).post(new ProgressNotifier(host, sourceUrl, pending + downloaded, total, 0));
            return;
        }
    }
}
