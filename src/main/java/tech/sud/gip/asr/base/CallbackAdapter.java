/*
 * Bridges the runtime's install events for one copied package to a LoadCallback, logging the start
 * and any failure under the package manager's tag.
 */
package tech.sud.gip.asr.base;

import com.cocos.game.CocosGamePackageManager;

import gamepackage.LoadCallback;

import tech.sud.logger.LogUtils;

/**
 * The runtime's install of a package copied out of the assets (kind 5), told to the package
 * manager's load callback: installed, or not. The copied file at path is the install's input.
 */
public final class CallbackAdapter implements CocosGamePackageManager.PackageInstallListener {
    public final int kind;
    public final LoadCallback callback;
    public final String path;

    public CallbackAdapter(int kind, LoadCallback callback, String path) {
        this.kind = kind;
        this.callback = callback;
        this.path = path;
    }

    @Override
    public void onInstallStart() {
        LogUtils.file("CocosRealSudGamePackageManager", "embedded install start:" + path);
    }

    /**
     * Progress is dropped; the callback hears only the final outcome.
     */
    @Override
    public void onInstallProgress(float progress) {
    }

    @Override
    public void onInstallSuccess() {
        // The first argument is empty and the third is false; only the second argument tells
        // success from failure.
        this.callback.onResult("", true, false);
    }

    @Override
    public void onInstallFailure(Throwable throwable) {
        LogUtils.file("CocosRealSudGamePackageManager", "embedded install fail:" + throwable);
        // Same shape as the success call with the second argument false, so the callback learns
        // the outcome only from that flag.
        this.callback.onResult("", false, false);
    }
}
