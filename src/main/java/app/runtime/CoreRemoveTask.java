/*
 * Deletes one installed core version folder recursively and reports on the main thread: success
 * goes through a PackageListFailTask of kind 4 that holds this task, and failure goes straight to
 * the callback. finished is set before either post; latest is never set in this code.
 */
package app.runtime;

import android.os.Handler;
import android.os.Looper;

import com.cocos.game.CocosGameCoreManager;

import java.io.File;

import app.core.PackageListFailTask;

/**
 * Removes the installed core of one version, &lt;cores dir&gt;/&lt;version&gt;, on the executor.
 * Success is told by PackageListFailTask 4; a core that is not installed or cannot be deleted
 * fails. latest marks the newest removeCore request.
 */
public final class CoreRemoveTask implements Runnable {
    public final String coresDir;
    public final String version;
    public final CocosGameCoreManager.CoreRemoveListener callback;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean finished = false;
    public boolean latest = false;

    public CoreRemoveTask(String coresDir, String version, CocosGameCoreManager.CoreRemoveListener callback) {
        this.coresDir = coresDir;
        this.version = version;
        this.callback = callback;
    }

    @Override
    public final void run() {
        File dir = new File(coresDir, version);
        // A missing folder gives IllegalArgumentException and a failed recursive delete gives
        // IllegalAccessException; a null error means success.
        final Throwable error = !dir.exists() ? new IllegalArgumentException("core not exists: " + version)
                : !RuntimeUtils.deleteRecursive(dir) ? new IllegalAccessException("core remove failure: " + version) : null;
        finished = true;
        if (error == null) {
            // Code 4 selects the removal success path in PackageListFailTask, which receives this
            // task and therefore its version and callback.
            handler.post(new PackageListFailTask(4, this));
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRemoveFailure(error);
            }
        });
    }
}
