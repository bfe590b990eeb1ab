/*
 * Installs Unity packages by unzipping them in place instead of fetching anything. installPackage
 * extracts the zip beside the file, records the package and passes the outcome on. startDownload
 * then reports that outcome, carried in its tag, as the download's success or failure. Embedded
 * packages are handled by a task on the shared executor. All paths live under the app's files
 * directory.
 */
package cache;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;

import app.callback.ProgressCallback;
import app.download.GamePackageManager;
import app.download.PackageStore;
import app.exec.ExecutorHolder;
import app.packages.PackageListener;
import app.runtime.RuntimeUtils;
import app.sysalor.DispatchTask;
import game.GamePackage;
import gamepackage.LoadCallback;
import settings.ConfigManager;
import sud.packagemanager.DownloadResult;
import sud.packagemanager.EmbeddedPackageTask;

/**
 * The SDK's package manager for the Unity engine (5): packages are zips extracted next to the
 * downloaded file (their StreamingAssets folder is what the engine loads); packages shipped in the
 * assets are copied out and extracted under rootDir/embed.
 */
public final class ExternalCacheProvider extends GamePackageManager {
    public final String rootDir;
    public final String embedDir;
    public final AssetManager assets;
    public final PackageStore prefsHolder;

    public ExternalCacheProvider(Context context, PackageStore holder) {
        super(holder);
        // Both directories are absolute and sit under getFilesDir(), so they need no storage
        // permission.
        this.rootDir = new File(context.getFilesDir(), "sud/mgp/utapp").getAbsolutePath();
        this.embedDir = new File(context.getFilesDir(), "sud/mgp/utapp/embed").getAbsolutePath();
        this.assets = context.getAssets();
        this.prefsHolder = holder;
    }

    /** Extracts the zip at path into dir; code 0 on success, -1 otherwise. */
    public static ConfigManager copyAssets(String path, String dir) {
        ConfigManager result = new ConfigManager();
        // The helper's boolean becomes the code: true gives 0 and false gives -1; nothing else is
        // recorded.
        result.code = RuntimeUtils.unzipFile(path, dir, "", null) ? 0 : -1;
        return result;
    }

    @Override
    public String resolveDir(String path) {
        // Relative paths join under rootDir: "42/game.zip" resolves to rootDir + "/42/game.zip".
        return this.rootDir + "/" + path;
    }

    @Override
    public void callbackWithPath(long mgId, String embeddedPath, LoadCallback loadCallback) {
        // Runs on the shared executor, so the caller's thread does not wait for the package work.
        ExecutorHolder.executor.execute(new EmbeddedPackageTask(this, mgId, embeddedPath, loadCallback));
    }

    @Override
    public void installPackage(File file, GamePackage gamePackageInfo, DispatchTask loadTask) {
        DownloadResult result = new DownloadResult();
        // Extracts into the zip's own folder, so the package ends up beside the downloaded file.
        result.resultModel = copyAssets(file.getAbsolutePath(), file.getParent());
        if (result.resultModel.code == 0) {
            // Only a successful extraction stamps the use time, saves the package info and lifts
            // the disk-cache limit for this mgId.
            gamePackageInfo.lastUseTimestamp = System.currentTimeMillis();
            this.storage.savePackageInfo(gamePackageInfo);
            removeDiskCacheLimit(gamePackageInfo.mgId);
        }
        // Called on failure too, so the load task always receives the result, with code 0 or -1.
        loadTask.notifyCompleted(result);
    }

    @Override
    public void startDownload(String url, Object tag, ProgressCallback progressCallback, PackageListener packageListener) {
        // The tag must be the DownloadResult with code 0. A null tag, another type or a non-zero
        // code all end in onFailure(-1, "unzip fail").
        if (tag instanceof DownloadResult && ((DownloadResult) tag).resultModel.code == 0) {
            // Reports the progress callback's total as the size.
            packageListener.onSuccess(url, progressCallback.total);
            return;
        }
        packageListener.onFailure(-1, "unzip fail");
    }
}
