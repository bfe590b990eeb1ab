/*
 * Installs a game package, or skips that step when the caller marks the game as installed. start
 * reads the extract flag and the installed flag from the extras. An installed game completes at
 * once through hostCallback; otherwise the package at request.category is downloaded through the
 * runtime's package manager, with downloadListener wrapped as the download listener. cancel stops
 * that pending request.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.playback.ComponentHolder;
import engine.GameResult;
import game.bridge.PackageDownloadAdapter;
import game.bridge.PackageManagerHolder;
import gameruntime.PackageHost;
import handlers.ActivityResultHandler;
import media.picker.DownloadCallback;

// 游戏包安装器，负责下载并安装游戏包
public final class GamePackageInstaller implements InstallCallback {
    public static final int MODE_NONE = 0;

    private static final String EXTRA_GAME_INSTALLED = "_game_installed";

    public final Context context;
    public final ComponentHolder hostCallback;
    public PackageHost gameManager = null;
    public GameInfo request;
    // 提取模式标志
    public boolean extractMode = true;

    public GamePackageInstaller(Context context, GameResult loadTask, ComponentHolder hostCallback) {
        this.context = context;
        this.hostCallback = hostCallback;

        // With a null loadTask gameManager stays null, and both the download in start and cancel
        // use it, so only the already-installed path works without a loadTask.
        if (loadTask != null) {
            gameManager = (PackageHost)loadTask.getManager("rt_manager_game_package");
        }
    }

    @Override
    public void start(GameInfo params, Bundle rt_package_extras) {
        request = params;
        // 获取提取模式标志
        extractMode = rt_package_extras != null && rt_package_extras.getBoolean(
                "rt_package_is_extract_mode", false);
        Log.d("h6.w", "extract install: " + extractMode);

        boolean isInstalled = rt_package_extras != null && rt_package_extras.getBoolean(EXTRA_GAME_INSTALLED);
        if (isInstalled) {
            // 检测到游戏已安装转到下一步
            hostCallback.onComplete(); // 更新状态，进入下一步
        } else {
            Bundle gameInstall_params = new Bundle();
            gameInstall_params.putString("rt_package_url", request.category);
            // No hash is supplied, so the download is requested without one.
            gameInstall_params.putString("rt_package_hash", null);

            // The runtime's game-package manager must be a PackageManagerHolder, or this cast
            // throws ClassCastException.
            PackageManagerHolder downloader = (PackageManagerHolder) gameManager;
            downloader.packageManager.downloadPackage(gameInstall_params, new PackageDownloadAdapter(downloadListener));
        }
    }

    @Override
    public void cancel() {
        PackageManagerHolder downloader = (PackageManagerHolder) gameManager;
        downloader.packageManager.cancelPackageRequest();
    }

    /**
     * Field initializers run before the constructor body, so this callback already exists whenever
     * start can be called.
     */
    public final DownloadCallback downloadListener = new DownloadCallback(17, this);

    public final ActivityResultHandler progressListener = new ActivityResultHandler(16, this);
}
