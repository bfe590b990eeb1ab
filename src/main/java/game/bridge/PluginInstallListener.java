/*
 * Turns plugin install events into status messages on the PluginInstaller's host and, on success,
 * advances the installer to its next plugin. The installer is reached by casting the
 * ComponentHolder's target on every call, so the holder must wrap a PluginInstaller.
 */
package game.bridge;

import android.os.Bundle;
import android.util.Log;

import com.cocos.game.CocosGamePluginManagerV2;

import global.sud.hellopink.R;

import app.ui.PluginInstaller;

public class PluginInstallListener implements CocosGamePluginManagerV2.PluginInstallListener {
    public final app.playback.ComponentHolder callback;

    public PluginInstallListener(app.playback.ComponentHolder callback) {
        this.callback = callback;
    }

    @Override
    public void onInstallFailure(Bundle bundle, Throwable error) {
        PluginInstaller pluginInstaller = (PluginInstaller) callback.target;
        // A failure only posts a message. pluginIndex is not advanced and installNextPlugin is not
        // called, so the install chain stops here.
        pluginInstaller.host.onMessage(pluginInstaller.context.getString(R.string.game_loading_stage_loadPackage_install_plugin_fail));
    }

    @Override
    public void onInstallProgress(Bundle bundle, int progress) {
        PluginInstaller pluginInstaller = (PluginInstaller) callback.target;
        // The progress value is ignored, so every tick posts the same "installing" message.
        pluginInstaller.host.onMessage(pluginInstaller.context.getString(R.string.game_loading_stage_loadPackage_install_plugin_installing));
    }

    @Override
    public void onInstallStart(Bundle bundle) {
        callback.getClass();
        Log.d("h6.y", "PluginInstallListener.onInstallStart");
        PluginInstaller pluginInstaller = (PluginInstaller) callback.target;
        pluginInstaller.host.onMessage(pluginInstaller.context.getString(R.string.game_loading_stage_loadPackage_install_plugin_start));
    }

    @Override
    public void onInstallSuccess(Bundle bundle) {
        PluginInstaller pluginInstaller = (PluginInstaller) callback.target;
        int pluginIndex = pluginInstaller.pluginIndex;
        // The index is incremented before installNextPlugin is called. For example, when plugin 0
        // finishes, the index becomes 1 and installNextPlugin then runs with it.
        pluginInstaller.pluginIndex = pluginIndex + 1;
        pluginInstaller.installNextPlugin();
    }
}
