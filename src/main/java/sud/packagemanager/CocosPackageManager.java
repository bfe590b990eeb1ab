package sud.packagemanager;

import model.DecodeResult;
import model.LanguageSettings;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.BaseBundle;
import android.os.Bundle;

import app.download.GamePackageManager;
import app.sysalor.DispatchTask;
import app.runtime.CoreDownloadState;
import app.runtime2.RuntimeConstants;
import app.runtime2.SessionArgs;
import app.util.AppUtils;

import gamepackage.GamePackageInfo;
import gamepackage.LoadCallback;
import gamepackage.PackageListener;

import progress.ProgressCallback;

import fileutil.DensityUtils;

import gamehost.PackageHost;

import request.DownloadRequest;

import config.ConfigHolder;

import holder.SharedPreferencesHolder;

import tech.sud.gip.logger.SudLogger;
import tech.sud.logger.LogUtils;

import executor.ExecutorHolder;

import game.bridge.PackageManagerHolder;
import game.bridge.RuntimeProxy;

import java.io.File;
import java.util.ArrayList;

/**
 * Cocos 游戏包管理器。
 *
 * 通过运行时的包管理器安装、校验游戏包，并处理 assets 中的内置包。
 */
public final class CocosPackageManager extends GamePackageManager {
    /**
     * Tag for SudLogger output; file logs use a separate fixed tag.
     */
    public static final String TAG2 = "SUD_GIP " + CocosPackageManager.class.getSimpleName();

    public final String rootDir;
    public final String embedDir;
    public final AssetManager assets;
    public final Context context;

    public CocosPackageManager(Context context, ConfigHolder resolver) {
        super(resolver);
        // embedDir is always rootDir + "/embed", so embedded packages sit inside the root
        // directory.
        this.rootDir = new File(context.getFilesDir(), "sud/mgp/csapp").getAbsolutePath();
        this.embedDir = new File(context.getFilesDir(), "sud/mgp/csapp/embed").getAbsolutePath();
        this.assets = context.getAssets();
        this.context = context;
    }

    /**
     * Returns null when the runtime proxy is missing or its manager is not a PackageHost. Every
     * caller must check for null.
     */
    public static PackageHost getPackageManager() {
        RuntimeProxy sudRuntime2GameRuntime = SharedPreferencesHolder.holder.proxy;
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
        // The name is encoded before it joins the root directory; resolveDir uses names as given.
        return resolveDir(DensityUtils.encodeName(name));
    }

    @Override
    public final String resolveDir(String name) {
        return this.rootDir + "/" + name;
    }

    @Override
    public final String resolvePath(String path) {
        // 47 is the code of '/'. "/a/b/game.cpk" gives "/a/b/StreamingAssets". A path without '/'
        // makes lastIndexOf return -1 and substring throw.
        String parent = path.substring(0, path.lastIndexOf(47));
        return parent + "/StreamingAssets";
    }

    @Override
    public final void callbackWithPath(long gameId, String assetPath, LoadCallback callback) {
        // Copying runs on the shared executor; the task posts its result back to the UI thread.
        ExecutorHolder.executor.execute(new EmbeddedPackageTask(this, callback, assetPath, gameId));
    }

    @Override
    public final void installPackage(File file, GamePackageInfo packageInfo, DispatchTask downloadTask) {
        LogUtils.file("CocosRealSudGamePackageManager", "processDownloadPackage");
        DownloadResult downloadCallback = new DownloadResult();
        String absolutePath = file.getAbsolutePath();
        // This result model is shared with CoreDownloadState and later read by startDownload
        // through the DownloadResult.
        LanguageSettings resultModel = new LanguageSettings(3, false);
        downloadCallback.resultModel = resultModel;

        // Without a package manager the task completes at once with code -1 and nothing is queued.
        if (getPackageManager() == null) {
            LogUtils.file("CocosRealSudGamePackageManager", "processDownloadPackage SudRuntime2GamePackageManager is null");
            resultModel.code = -1;
            resultModel.message = "processDownloadPackage SudRuntime2GamePackageManager is null";
            downloadTask.notifyCompleted(downloadCallback);
            return;
        }
        String version = packageInfo.version;
        final long gameId = packageInfo.gameId;

        Bundle bundle = new Bundle();
        bundle.putString("rt_package_path", absolutePath);
        bundle.putString("rt_package_game_id", String.valueOf(gameId));
        bundle.putString("rt_package_version", version);
        bundle.putBoolean("rt_package_delete_cpk", true);
        bundle.putBoolean("rt_package_is_extract_mode", false);
        DecodeResult decodeResult = RuntimeConstants.instance;
        CoreDownloadState iCallback = new CoreDownloadState(this, packageInfo, downloadTask, downloadCallback, resultModel);
        // Adding to the queue and processing both happen while holding the lock of the shared
        // RuntimeConstants instance.
        synchronized (decodeResult) {
            ((ArrayList) decodeResult.queue).add(new SessionArgs(decodeResult, bundle, iCallback));
            decodeResult.process();
        }
    }

    @Override
    public final void startDownload(String path, Object extendInfo, ProgressCallback progressCallback, PackageListener listener) {
        // Only a DownloadResult carries the install outcome. Any other extendInfo, including null,
        // reports error -1.
        if (extendInfo instanceof DownloadResult) {
            LanguageSettings resultModel = ((DownloadResult) extendInfo).resultModel;
            if (resultModel == null) {
                listener.onError(-1, "sudResultModel is null", progressCallback);
                return;
            }
            if (resultModel.code == 0) {
                AppUtils.fileLog("onDownloadSuccess path=", path, "CocosRealSudGamePackageManager");
                SudLogger.d(TAG2, "onDownloadSuccess path=" + path);
                listener.onSuccess(path, progressCallback);
                return;
            }
            AppUtils.fileLogAppend(new StringBuilder("postDownloadSuccess fail:(").append(resultModel.code).append(")"), (String) resultModel.message, "CocosRealSudGamePackageManager");
            SudLogger.d(TAG2, "postDownloadSuccess fail:(" + resultModel.code + ")" + (String) resultModel.message);
            listener.onError(resultModel.code, (String) resultModel.message, progressCallback);
        } else {
            LogUtils.file("CocosRealSudGamePackageManager", "extendInfo empty");
            SudLogger.d(TAG2, "extendInfo empty");
            listener.onError(-1, "extendInfo empty", progressCallback);
        }
    }

    @Override
    public final boolean verifyInstalledPackage(DownloadRequest request) {
        PackageHost packageManager = getPackageManager();
        if (packageManager == null) {
            LogUtils.file("CocosRealSudGamePackageManager", "isOnlinePackageInstalled return false because packageManager is null");
            return false;
        }
        String gameId = request.gameId;
        String version = request.version;
        // A null version becomes "", so it matches only a package stored with an empty version.
        if (version == null) {
            version = "";
        }
        BaseBundle packageInfo = ((PackageManagerHolder) packageManager).packageManager.getPackageInfo(gameId);
        boolean installed = packageInfo != null && version.equals(packageInfo.getString("rt_package_version"));
        LogUtils.file("CocosRealSudGamePackageManager", "isOnlinePackageInstalled:" + installed + " gameId:" + gameId);
        return installed;
    }
}
