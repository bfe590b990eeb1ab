/*
 * Wraps the engine plugin manager as a PluginHost; PluginDownloadListener casts back to this class
 * to call installPluginPackage.
 */
package game.bridge;

import com.cocos.game.CocosGamePluginManagerV2;

import gameruntime.PluginHost;

public class PluginManagerHolder implements PluginHost {
    public final CocosGamePluginManagerV2 pluginManager;

    public PluginManagerHolder(CocosGamePluginManagerV2 pluginManager) {
        this.pluginManager = pluginManager;
    }
}
