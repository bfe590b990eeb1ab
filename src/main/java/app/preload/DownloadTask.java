package app.preload;

import java.util.ArrayList;

import app.callback.ProgressCallback;
import app.download.DownloadListener;
import app.packages.PackageListener;
import app.playback.ComponentHolder;
import tech.sud.gip.core.PkgDownloadStatus;

/** One game-package download, the listeners waiting on it and the processor its file goes to. */
public final class DownloadTask {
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

    public DownloadTask(String mgId, Object packageInfo) {
        this.mgId = mgId;
        this.request = new Request(packageInfo);
    }

    public void updateStatus(PkgDownloadStatus status) {
        this.status = status;
    }

    /** Tells every waiting listener the failure, then releases the task. */
    public void fail(int code, String message) {
        for (Object item : listeners) {
            PackageListener callback = ((DownloadListener) item).callback;
            if (callback != null) {
                callback.onFailure(code, message);
            }
        }
        release();
    }

    public void release() {
        listeners.clear();
        released = true;
    }

    /** What the task downloads. */
    public static final class Request {
        public final Object packageInfo;

        public Request(Object packageInfo) {
            this.packageInfo = packageInfo;
        }
    }
}
