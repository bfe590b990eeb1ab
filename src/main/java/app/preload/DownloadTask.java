/*
 * Tracks one package download from queue to install. The second constructor fills in the request,
 * the target path and the downloader. start hands the url to the downloader with the task id as
 * its tag, and the downloader's callbacks report progress, completion and failure back here. The
 * listener list collects the callers waiting on the task; fail notifies them, and release clears
 * them and asks the queue to schedule again.
 */
package app.preload;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.callback.ProgressCallback;
import app.download.DownloadListener;
import app.packages.PackageListener;
import app.playback.ComponentHolder;
import app.runtime.DownloadCallback;
import app.runtime.RuntimeUtils;
import request.DownloadRequest;
import request.PackageLoadType;
import tech.sud.gip.asr.base.CacheStore;
import tech.sud.gip.core.PkgDownloadStatus;
import tech.sud.logger.LogUtils;

/**
 * One game-package download, the listeners waiting on it and the processor its file goes to. It
 * fetches the url through the runtime's downloader into dir/fileName with progress; the finished
 * file's md5 is checked against the request's (ComponentHolder.onMd5Checked), then the processor
 * installs it.
 */
public final class DownloadTask implements DownloadCallback {
    public static final String TAG = "SudDownloadTask";
    public final String mgId;
    public final Request request;
    public final ArrayList listeners = new ArrayList();
    public PkgDownloadStatus status = PkgDownloadStatus.PKG_DOWNLOAD_WAITING;
    public ComponentHolder processor;
    public ProgressCallback progress;
    public long totalSize;
    public long completedTime;
    public boolean released;
    public String gameId;
    public String dir;
    public String fileName;
    public long taskId;
    public long statusTime;
    public boolean started;
    public CacheStore downloader;
    public final List<PackageLoadType> loadTypes = new ArrayList<>();

    public DownloadTask(String mgId, Object packageInfo) {
        this.mgId = mgId;
        this.request = new Request(packageInfo);
    }

    public DownloadTask(DownloadRequest downloadRequest, long taskId, String dir, String fileName, Object downloader) {
        // The request's tag becomes the package info, and the mg id is kept as a string.
        this(String.valueOf(downloadRequest.mgId), downloadRequest.tag);
        this.request.url = downloadRequest.url;
        this.request.md5 = downloadRequest.md5;
        this.gameId = downloadRequest.gameId;
        this.taskId = taskId;
        this.dir = dir;
        this.fileName = fileName;
        // The downloader must be a CacheStore, or the cast throws ClassCastException.
        this.downloader = (CacheStore) downloader;
        this.progress = new ProgressCallback();
        // The list starts with the request's load type, which isPreferred reads later.
        this.loadTypes.add(downloadRequest.loadType);
    }

    public void updateStatus(PkgDownloadStatus status) {
        this.status = status;
    }

    public void notifyStatus(PkgDownloadStatus status) {
        LogUtils.file(TAG, "status:" + status + " mgId:" + mgId);
    }

    public void addListener(DownloadListener listener) {
        // Duplicates are found with equals, which for DownloadListener is identity, so the same
        // listener object is added only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** A task of a game being loaded now goes before preloads. */
    public boolean isPreferred() {
        return loadTypes.contains(PackageLoadType.LoadMGPackageGamePackage) || loadTypes.contains(PackageLoadType.LoadMGPackageCore);
    }

    /** Starts the download once. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        // The task id doubles as the download tag, the same tag that cancel uses, and the file
        // goes to dir/fileName.
        downloader.download(String.valueOf(taskId), request.url, null, new File(dir, fileName).getAbsolutePath(), this);
    }

    public void cancel() {
        // Status is set to canceled first, so a failure callback from the cancelled download is
        // ignored.
        status = PkgDownloadStatus.PKG_DOWNLOAD_CANCELED;
        statusTime = System.currentTimeMillis();
        if (downloader != null) {
            downloader.state.cancelByTag(String.valueOf(taskId));
        }
        release();
    }

    /** Tells every waiting listener the failure, then releases the task. */
    public void fail(int code, String message) {
        // Listeners are told in insertion order, and those without a callback are skipped. release
        // then empties the list, so a second fail notifies nobody.
        for (Object item : listeners) {
            PackageListener callback = ((DownloadListener) item).callback;
            if (callback != null) {
                callback.onFailure(code, message);
            }
        }
        release();
    }

    /** Drops the listeners; the queue then starts the next waiting task. */
    public void release() {
        listeners.clear();
        released = true;
        // Schedules on every call, even when the task was already released.
        download.DownloadQueueHolder.manager.schedule();
    }

    @Override
    public void onDownloadStart(String tag) {
    }

    @Override
    public void onDownloadRetry(int retry, String tag) {
    }

    @Override
    public void onProgress(String tag, long current, long total) {
        // totalSize follows the total the downloader reports until the file is done.
        totalSize = total;
        progress.onProgress(current, total);
    }

    @Override
    public void onFileDone(String tag, String path) {
        final File file = new File(path);
        totalSize = file.length();
        final String fileMd5 = RuntimeUtils.md5OfFile(file);
        final String checkMd5 = request.md5;
        // A request with no md5 accepts any file. Otherwise the file's md5 must match, ignoring
        // case, and a null computed md5 never matches.
        final boolean isMatch = checkMd5 == null || checkMd5.isEmpty() || checkMd5.equalsIgnoreCase(fileMd5);
        // Hands the file, both md5 values and the verdict to a ComponentHolder built for this
        // task.
        new ComponentHolder(0, this).onMd5Checked(file, checkMd5, isMatch, fileMd5);
    }

    @Override
    public void onDownloadFailure(String tag, Throwable throwable) {
        // A failure after cancel is ignored, so listeners are not told of it and release is not
        // repeated.
        if (status == PkgDownloadStatus.PKG_DOWNLOAD_CANCELED) {
            return;
        }
        status = PkgDownloadStatus.PKG_DOWNLOAD_COMPLETED;
        completedTime = System.currentTimeMillis();
        fail(-1, String.valueOf(throwable));
    }

    /** What the task downloads. */
    public static final class Request {
        public final Object packageInfo;
        public String url;
        public String md5;

        public Request(Object packageInfo) {
            this.packageInfo = packageInfo;
        }
    }
}
