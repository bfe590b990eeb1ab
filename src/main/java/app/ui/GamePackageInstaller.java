package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.playback.LongPressHandler;
import game.bridge.PackageDownloadAdapter;
import game.bridge.PackageManagerAccess;
import loading.LoadCallback;
import runtime.LoadTask;
import runtime.PackageManagerService;
import media.picker.ItemClickHandler;

// 游戏包安装器，负责下载并安装游戏包
public final class GamePackageInstaller implements InstallCallback {
    public static final int MODE_NONE = 0;

    private static final String EXTRA_GAME_INSTALLED = "_game_installed";

    public final Context context;
    public final LongPressHandler hostCallback;
    public PackageManagerService gameManager = null;
    public GameInfo request;
    // 提取模式标志
    public boolean extractMode = true;

    public GamePackageInstaller(Context context, LoadTask loadTask, LongPressHandler hostCallback) {
        this.context = context;
        this.hostCallback = hostCallback;

        if (loadTask != null) {
            gameManager = (PackageManagerService)loadTask.getService("rt_manager_game_package");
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
            gameInstall_params.putString("rt_package_hash", null);

            PackageManagerAccess downloader = (PackageManagerAccess) gameManager;
            downloader.manager.downloadPackage(gameInstall_params, new PackageDownloadAdapter(downloadListener));
        }
    }

    @Override
    public void cancel() {
        PackageManagerAccess downloader = (PackageManagerAccess) gameManager;
        downloader.manager.cancelPackageRequest();
    }

    public final ItemClickHandler downloadListener = new ItemClickHandler(17, this);

    public final LoadCallback progressListener = new LoadCallback(16, this);
}
