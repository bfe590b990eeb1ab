/*
 * Serves as both the download callback and the install listener for one subpackage. Download
 * progress and failure go straight to the engine's load handle. A finished download fills the
 * install config with the file path, the current game's id and version, and the subpackage root,
 * then starts an install with this object as listener. Install success or failure ends the load.
 * Start, retry and install-progress events are ignored, so the handle sees download progress only.
 */
package common;

import android.os.Bundle;

import com.cocos.game.CocosGamePackageManager;

import app.ui.GameInfo;
import app.ui.RuntimeHolder;
import engine.DownloadCallback;
import game.bridge.PackageManagerHolder;
import game.bridge.SubpackageLoadHolder;
import gameruntime.PackageHost;

/**
 * One subpackage load of the running game: the downloaded subpackage is installed into the
 * subpackage root of the game's installed content, and the engine's load handle is told the
 * progress and the end.
 */
public final class SubpackageProxy implements DownloadCallback, CocosGamePackageManager.PackageInstallListener {
    public final RuntimeHolder gameHost;
    public final SubpackageLoadHolder loadHolder;
    public final String subpackageRoot;
    /**
     * The caller's Bundle is filled in place when the download succeeds, and that same object goes
     * to installPackage.
     */
    public final Bundle config;
    public final PackageHost packageHost;

    public SubpackageProxy(RuntimeHolder gameHost, SubpackageLoadHolder loadHolder, String subpackageRoot, Bundle config, PackageHost packageHost) {
        this.gameHost = gameHost;
        this.loadHolder = loadHolder;
        this.subpackageRoot = subpackageRoot;
        this.config = config;
        this.packageHost = packageHost;
    }

    @Override
    public void onDownloadStart() {
    }

    @Override
    public void onDownloadRetry(int retry) {
    }

    @Override
    public void onDownloadProgress(long current, long total) {
        // Byte counts pass through unchanged; the handle gets no progress while installing.
        loadHolder.loadHandle.progress(current, total);
    }

    @Override
    public void onDownloadSuccess(String path) {
        // The game is read when the download ends, not when the proxy was built, so it is
        // whichever game the runtime holds at that moment.
        GameInfo game = gameHost.runtime.currentGame;
        config.putString("rt_package_path", path);
        config.putString("rt_package_game_id", game.packageName);
        config.putString("rt_package_version", game.version);
        config.putString("rt_package_subpackage_root", subpackageRoot);
        ((PackageManagerHolder) packageHost).packageManager.installPackage(config, this);
    }

    @Override
    public void onDownloadFailure(Throwable throwable) {
        // String.valueOf turns a null throwable into "null", so the handle always receives some
        // message.
        loadHolder.loadHandle.failure(String.valueOf(throwable));
    }

    @Override
    public void onInstallStart() {
    }

    @Override
    public void onInstallProgress(float progress) {
    }

    @Override
    public void onInstallSuccess() {
        loadHolder.loadHandle.success();
    }

    @Override
    public void onInstallFailure(Throwable throwable) {
        // An install failure ends the load the same way a download failure does.
        loadHolder.loadHandle.failure(String.valueOf(throwable));
    }
}
