package game.bridge;

import android.os.Bundle;
import android.util.Log;

import com.cocos.game.CocosGamePluginManagerV2;

import global.sud.hellopink.R;

import app.ui.PluginInstaller;

/**
 * Reacts to plugin download events for a PluginInstaller held in a ComponentHolder, turning most
 * of them into localized status messages on the installer's host. On success it records the
 * downloaded path and the installer's extract-mode flag in the same bundle and starts installing
 * from it. Installation events then go to a PluginInstallListener built from the installer's
 * installCallback. Retries only log.
 */
public class PluginDownloadListener implements CocosGamePluginManagerV2.PluginDownloadListener {
    public final app.playback.ComponentHolder downloadHost;

    public PluginDownloadListener(app.playback.ComponentHolder downloadHost) {
        this.downloadHost = downloadHost;
    }

    @Override
    public void onPluginDownloadFailure(Bundle bundle, Throwable error) {
        downloadHost.getClass();
        String message = error.getMessage();
        // The null check guards the log call, which needs a non-null message.
        if (message != null) {
            Log.e("h6.y", message);
        }
        PluginInstaller pluginInstaller = (PluginInstaller) downloadHost.target;
        // A download failure ends here: only a message is posted, and no retry or install is
        // started.
        pluginInstaller.host.onMessage(pluginInstaller.context.getString(R.string.game_loading_stage_loadPackage_download_plugin_fail));
    }

    @Override
    public void onPluginDownloadProgress(Bundle bundle, long downloaded, long total) {
        PluginInstaller pluginInstaller = (PluginInstaller) downloadHost.target;
        // downloaded and total are ignored, so every progress event posts the same message.
        pluginInstaller.host.onMessage(pluginInstaller.context.getString(R.string.game_loading_stage_loadPackage_download_plugin_installing));
    }

    @Override
    public void onPluginDownloadRetry(Bundle bundle, int retry) {
        downloadHost.getClass();
        Log.v("h6.y", "PluginDownloadListener.onPluginDownloadRetry: " + retry);
    }

    @Override
    public void onPluginDownloadStart(Bundle bundle) {
        downloadHost.getClass();
        Log.d("h6.y", "PluginDownloadListener.onPluginDownloadStart");
        PluginInstaller pluginInstaller = (PluginInstaller) downloadHost.target;
        pluginInstaller.host.onMessage(pluginInstaller.context.getString(R.string.game_loading_stage_loadPackage_download_plugin_start));
    }

    @Override
    public void onPluginDownloadSuccess(Bundle bundle, String packagePath) {
        downloadHost.getClass();
        // The path and the extract flag are put into the bundle the download handed back, and that
        // same bundle is then passed to installPluginPackage.
        bundle.putString("rt_plugin_package_path", packagePath);
        PluginInstaller pluginInstaller = (PluginInstaller) downloadHost.target;
        // The cast requires the installer's pluginManager to be a PluginManagerHolder, as
        // RuntimeProxy.getManager returns for "rt_manager_plugin".
        bundle.putBoolean("rt_plugin_package_is_extract_mode", pluginInstaller.extractMode);
        ((PluginManagerHolder) pluginInstaller.pluginManager).pluginManager.installPluginPackage(bundle, new PluginInstallListener(pluginInstaller.installCallback));
    }

}
