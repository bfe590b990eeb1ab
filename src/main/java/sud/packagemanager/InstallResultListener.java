/*
 * Listens to one package install. On success, the package's last use time is updated and saved,
 * the package is removed from the disk-cache limit, and the shared result model is marked
 * 0/"success". On failure, the model is marked -1 with the error text. Both outcomes then complete
 * the same download task with the same result object.
 */
package sud.packagemanager;

import com.cocos.game.CocosGamePackageManager;

import app.sysalor.DispatchTask;

import game.GamePackage;

import settings.ConfigManager;

import tech.sud.logger.LogUtils;

/**
 * The runtime's install of a downloaded package, for the SDK's package manager: a success records
 * the package as cached (and trims the cache to its limit), the result model gets the outcome, and
 * the download task completes with it.
 */
public final class InstallResultListener implements CocosGamePackageManager.PackageInstallListener {
    public final CocosPackageManager manager;
    public final GamePackage packageInfo;
    public final DispatchTask downloadTask;
    public final DownloadResult result;
    public final ConfigManager resultModel;

    public InstallResultListener(CocosPackageManager manager, GamePackage packageInfo, DispatchTask downloadTask, DownloadResult result, ConfigManager resultModel) {
        this.manager = manager;
        this.packageInfo = packageInfo;
        this.downloadTask = downloadTask;
        this.result = result;
        this.resultModel = resultModel;
    }

    @Override
    public void onInstallStart() {
        LogUtils.file("CocosRealSudGamePackageManager", "onInstallStart mgId:" + packageInfo.mgId);
    }

    /**
     * Progress is ignored; only the start, success and failure events are acted on.
     */
    @Override
    public void onInstallProgress(float progress) {
    }

    @Override
    public void onInstallSuccess() {
        // The timestamp is set before saving, so the stored record carries the install time as its
        // last use.
        packageInfo.lastUseTimestamp = System.currentTimeMillis();
        manager.storage.savePackageInfo(packageInfo);
        manager.removeDiskCacheLimit(packageInfo.mgId);
        // The result model is filled before notifyCompleted, so whoever waits on the task sees the
        // outcome already set.
        resultModel.code = 0;
        resultModel.message = "success";
        downloadTask.notifyCompleted(result);
    }

    @Override
    public void onInstallFailure(Throwable throwable) {
        LogUtils.file("CocosRealSudGamePackageManager", "onInstallFailure:" + throwable);
        resultModel.code = -1;
        // String.valueOf turns a null throwable into the text "null" instead of throwing.
        resultModel.message = String.valueOf(throwable);
        downloadTask.notifyCompleted(result);
    }
}
