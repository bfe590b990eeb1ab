/*
 * Connects the generic package manager to the Cocos runtime's package host. It lays out per-game
 * directories under the app files dir, hands downloaded archives to the runtime's install queue,
 * and copies asset-bundled packages off the main thread through EmbeddedPackageTask. Each
 * runtime-facing method first looks up the host with getPackageManager, which returns null until
 * TaskScheduler.runtime is set, and treats that null as failure. An install result travels as a
 * DownloadResult wrapping a ConfigManager in which code 0 means success. startDownload later turns
 * that result into the listener's onSuccess or onFailure.
 */
package sud.packagemanager;

import decode.DecodeResult;
import settings.ConfigManager;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.BaseBundle;
import android.os.Bundle;

import app.download.GamePackageManager;
import app.sysalor.DispatchTask;
import app.runtime.RuntimeUtils;
import app.runtime2.RuntimeConstants;
import app.runtime2.SessionArgs;
import app.util.AppUtils;

import game.GamePackage;
import gamepackage.LoadCallback;
import app.packages.PackageListener;

import app.callback.ProgressCallback;

import gameruntime.PackageHost;

import request.DownloadRequest;

import app.download.PackageStore;

import scheduler.TaskScheduler;
import engine.GameResult;

import tech.sud.gip.logger.SudLogger;
import tech.sud.logger.LogUtils;

import app.exec.ExecutorHolder;

import game.bridge.PackageManagerHolder;

import java.io.File;

/**
 * Cocos 游戏包管理器。
 *
 * 通过运行时的包管理器安装、校验游戏包，并处理 assets 中的内置包。
 */
public final class CocosPackageManager extends GamePackageManager {
    /**
     * Log tag for SudLogger, made of the "SUD_GIP " prefix and the simple class name.
     */
    public static final String TAG2 = "SUD_GIP " + CocosPackageManager.class.getSimpleName();

    /**
     * Absolute root for installed package directories; resolveDir appends a name to it.
     */
    public final String rootDir;
    /**
     * Sub-directory of rootDir where EmbeddedPackageTask writes copied asset packages; the task
     * empties it before each copy.
     */
    public final String embedDir;
    public final AssetManager assets;
    public final Context context;

    public CocosPackageManager(Context context, PackageStore resolver) {
        super(resolver);
        this.rootDir = new File(context.getFilesDir(), "sud/mgp/csapp").getAbsolutePath();
        this.embedDir = new File(context.getFilesDir(), "sud/mgp/csapp/embed").getAbsolutePath();
        this.assets = context.getAssets();
        this.context = context;
    }

    /**
     * Returns null when no runtime is set, or when the "rt_manager_game_package" manager is absent
     * or of another type, so every caller must check for null.
     */
    public static PackageHost getPackageManager() {
        GameResult sudRuntime2GameRuntime = TaskScheduler.runtime;
        if (sudRuntime2GameRuntime == null) {
            LogUtils.file("CocosRealSudGamePackageManager", "getPackageManager sudRuntime2GameRuntime is null");
            return null;
        }
        Object manager = sudRuntime2GameRuntime.getManager("rt_manager_game_package");
        if (manager instanceof PackageHost) {
            return (PackageHost) manager;
        }
        return null;
    }

    @Override
    public final String getPackageDir(String name) {
        // The directory name is the MD5 of the package name, so any name maps to a fixed-length
        // directory under rootDir.
        return resolveDir(RuntimeUtils.md5OfString(name));
    }

    @Override
    public final String resolveDir(String name) {
        return this.rootDir + "/" + name;
    }

    @Override
    public final String resolvePath(String path) {
        // Cuts the path at its last '/' (char 47) and appends "/StreamingAssets", so
        // "/a/b/game.cpk" gives "/a/b/StreamingAssets"; a path with no '/' makes substring throw.
        String parent = path.substring(0, path.lastIndexOf(47));
        return parent + "/StreamingAssets";
    }

    @Override
    public final void callbackWithPath(long gameId, String assetPath, LoadCallback callback) {
        // Runs the asset copy on the shared executor; EmbeddedPackageTask reports back to callback
        // on the UI thread.
        ExecutorHolder.executor.execute(new EmbeddedPackageTask(this, callback, assetPath, gameId));
    }

    @Override
    public final void installPackage(File file, GamePackage packageInfo, DispatchTask downloadTask) {
        LogUtils.file("CocosRealSudGamePackageManager", "processDownloadPackage");
        // Shared with InstallResultListener so that the install outcome lands in resultModel,
        // which startDownload reads later.
        DownloadResult downloadCallback = new DownloadResult();
        String absolutePath = file.getAbsolutePath();
        ConfigManager resultModel = new ConfigManager();
        downloadCallback.resultModel = resultModel;

        // Without a runtime host the install cannot be queued, so the task completes at once with
        // code -1.
        if (getPackageManager() == null) {
            LogUtils.file("CocosRealSudGamePackageManager", "processDownloadPackage SudRuntime2GamePackageManager is null");
            resultModel.code = -1;
            resultModel.message = "processDownloadPackage SudRuntime2GamePackageManager is null";
            downloadTask.notifyCompleted(downloadCallback);
            return;
        }
        String version = packageInfo.version;
        final long gameId = packageInfo.mgId;

        // Install arguments for the runtime are the archive path, the game id as text and the
        // version, with delete_cpk set true and extract mode set false.
        Bundle bundle = new Bundle();
        bundle.putString("rt_package_path", absolutePath);
        bundle.putString("rt_package_game_id", String.valueOf(gameId));
        bundle.putString("rt_package_version", version);
        bundle.putBoolean("rt_package_delete_cpk", true);
        bundle.putBoolean("rt_package_is_extract_mode", false);
        DecodeResult decodeResult = RuntimeConstants.decodeResult;
        InstallResultListener iCallback = new InstallResultListener(this, packageInfo, downloadTask, downloadCallback, resultModel);
        // The enqueue and the process call run under the shared DecodeResult lock, so no other
        // thread holding that lock can interleave with them.
        synchronized (decodeResult) {
            decodeResult.queue.add(new SessionArgs(decodeResult, bundle, iCallback));
            decodeResult.process();
        }
    }

    @Override
    public final void startDownload(String path, Object extendInfo, ProgressCallback progressCallback, PackageListener listener) {
        // Anything other than a DownloadResult is reported as a failure with code -1 and the
        // message "extendInfo empty".
        if (extendInfo instanceof DownloadResult) {
            ConfigManager resultModel = ((DownloadResult) extendInfo).resultModel;
            if (resultModel == null) {
                listener.onFailure(-1, "sudResultModel is null");
                return;
            }
            // Code 0 means the runtime installed the package, so the listener gets the path and
            // the progress callback's total.
            if (resultModel.code == 0) {
                AppUtils.logMessage("onDownloadSuccess path=", path, "CocosRealSudGamePackageManager");
                SudLogger.d(TAG2, "onDownloadSuccess path=" + path);
                listener.onSuccess(path, progressCallback.total);
                return;
            }
            // Non-zero codes are logged and passed on unchanged, together with the model's
            // message.
            AppUtils.appendAndLog(new StringBuilder("postDownloadSuccess fail:(").append(resultModel.code).append(")"), (String) resultModel.message, "CocosRealSudGamePackageManager");
            SudLogger.d(TAG2, "postDownloadSuccess fail:(" + resultModel.code + ")" + (String) resultModel.message);
            listener.onFailure(resultModel.code, (String) resultModel.message);
        } else {
            LogUtils.file("CocosRealSudGamePackageManager", "extendInfo empty");
            SudLogger.d(TAG2, "extendInfo empty");
            listener.onFailure(-1, "extendInfo empty");
        }
    }

    @Override
    public final boolean isPackageInstalled(DownloadRequest request) {
        PackageHost packageManager = getPackageManager();
        if (packageManager == null) {
            LogUtils.file("CocosRealSudGamePackageManager", "isOnlinePackageInstalled return false because packageManager is null");
            return false;
        }
        String gameId = request.gameId;
        String version = request.version;
        // A null requested version is compared as "", so it matches only an installed entry whose
        // stored version is also "".
        if (version == null) {
            version = "";
        }
        // Installed means the host has an info bundle for this game id whose "rt_package_version"
        // equals the requested version exactly; a missing host also yields false.
        BaseBundle packageInfo = ((PackageManagerHolder) packageManager).packageManager.getPackageInfo(gameId);
        boolean installed = packageInfo != null && version.equals(packageInfo.getString("rt_package_version"));
        LogUtils.file("CocosRealSudGamePackageManager", "isOnlinePackageInstalled:" + installed + " gameId:" + gameId);
        return installed;
    }
}
