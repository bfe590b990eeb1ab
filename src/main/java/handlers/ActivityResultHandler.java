package handlers;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.cocos.game.CocosGamePackageManager;
import com.cocos.game.CocosGamePluginManagerV2;

import app.runtime.DownloadCallback;
import app.runtime.PluginManager;
import app.ui.GamePackageInstaller;
import app.ui.ModelLoader;
import app.ui.PackageEventListener;
import engine.GameResult;
import gameruntime.ErrorListener;
import global.sud.hellopink.GameActivity;
import global.sud.hellopink.R;

import java.util.List;
import java.util.Map;

/**
 * One class for two result paths of the runtime, chosen by id. Id 1 (target: the PluginManager):
 * plugin install results, told to every listener of the plugin's install entry; the entry leaves
 * the manager on success or failure. Id 2 (target: a PackageDownloadListener): the downloader's
 * events of one package download, passed on as the package manager's download events.
 * Id 14 (target: the GameActivity): the game screen's window set-up. Id 15 (target: the
 * ModelLoader): told when the runtime made by the login is ready, loading starts again. Id 16
 * (target: a GamePackageInstaller): the install of the downloaded game package; on success the
 * next loading step runs. Ids 17 (a RuntimeCommandHandler), 18 (a GameSession) and 19 (a
 * GameViewModel) only carry their target.
 */
public final class ActivityResultHandler implements DownloadCallback, CocosGamePluginManagerV2.PluginInstallListener, PackageEventListener, ErrorListener {
    public final int id;
    public final Object target;

    public ActivityResultHandler(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    private List installListeners(Bundle variant, boolean remove) {
        String provider = variant.getString("provider", "");
        String version = variant.getString("version");
        String key = TextUtils.isEmpty(version) ? provider : provider + "_" + version;
        Map installs = ((PluginManager) this.target).installs;
        Map entry = (Map) (remove ? installs.remove(key) : installs.get(key));
        return entry != null ? (List) entry.get("listeners") : null;
    }

    @Override
    public void onInstallStart(Bundle variant) {
        List listeners = installListeners(variant, false);
        if (listeners != null) {
            for (Object listener : listeners) {
                ((CocosGamePluginManagerV2.PluginInstallListener) listener).onInstallStart(variant);
            }
        }
    }

    @Override
    public void onInstallProgress(Bundle variant, int progress) {
        List listeners = installListeners(variant, false);
        if (listeners != null) {
            for (Object listener : listeners) {
                ((CocosGamePluginManagerV2.PluginInstallListener) listener).onInstallProgress(variant, progress);
            }
        }
    }

    @Override
    public void onInstallSuccess(Bundle variant) {
        List listeners = installListeners(variant, true);
        if (listeners != null) {
            for (Object listener : listeners) {
                ((CocosGamePluginManagerV2.PluginInstallListener) listener).onInstallSuccess(variant);
            }
        }
    }

    @Override
    public void onInstallFailure(Bundle variant, Throwable throwable) {
        List listeners = installListeners(variant, true);
        if (listeners != null) {
            for (Object listener : listeners) {
                ((CocosGamePluginManagerV2.PluginInstallListener) listener).onInstallFailure(variant, throwable);
            }
        }
    }

    @Override
    public void onDownloadStart(String tag) {
        ((CocosGamePackageManager.PackageDownloadListener) this.target).onDownloadStart();
    }

    @Override
    public void onDownloadRetry(int retry, String tag) {
        ((CocosGamePackageManager.PackageDownloadListener) this.target).onDownloadRetry(retry);
    }

    @Override
    public void onProgress(String tag, long current, long total) {
        ((CocosGamePackageManager.PackageDownloadListener) this.target).onDownloadProgress(current, total);
    }

    @Override
    public void onFileDone(String tag, String path) {
        ((CocosGamePackageManager.PackageDownloadListener) this.target).onDownloadSuccess(path);
    }

    @Override
    public void onDownloadFailure(String tag, Throwable throwable) {
        ((CocosGamePackageManager.PackageDownloadListener) this.target).onDownloadFailure(throwable);
    }

    /**
     * Id 14: before the first loading view the screen is kept on while the game screen shows.
     */
    public void initialize() {
        ((GameActivity) this.target).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Id 14: on window focus the system bars are hidden again (immersive full screen).
     */
    public void handle() {
        ((GameActivity) this.target).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onRuntimeReady(GameResult result) {
        ModelLoader modelLoader = (ModelLoader) this.target;
        modelLoader.startLoading(modelLoader.gameInfo, modelLoader.extras);
    }

    @Override
    public void onRuntimeError(String error) {
        Log.e("loading_model", "runtime not created: " + error);
    }

    @Override
    public void onInstallStart() {
        GamePackageInstaller installer = (GamePackageInstaller) this.target;
        installer.hostCallback.onMessage(installer.context.getString(R.string.fsm_mgp_game_loading_stage_loadPackage_install_game_package_download_finish));
    }

    @Override
    public void onInstallProgress(float progress) {
        Log.d("h6.w", "install progress: " + progress);
    }

    @Override
    public void onInstallSuccess() {
        GamePackageInstaller installer = (GamePackageInstaller) this.target;
        installer.hostCallback.onMessage(installer.context.getString(R.string.fsm_mgp_game_loading_stage_loadPackage_launch_game));
        installer.hostCallback.onComplete();
    }

    @Override
    public void onInstallFailure(Throwable error) {
        Log.e("h6.w", "game package install failure: " + error);
        GamePackageInstaller installer = (GamePackageInstaller) this.target;
        installer.hostCallback.onMessage(installer.context.getString(R.string.fsm_mgp_game_loading_stage_loadPackage_install_game_package_install_fail));
    }
}
