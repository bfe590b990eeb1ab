/*
 * Wraps one PluginInstaller as its entry in the shared pending list while the remote plugin list
 * loads.
 */
package app.ui;

public final class PluginInstallerHolder {
   public final PluginInstaller pluginInstaller;

   public PluginInstallerHolder(PluginInstaller pluginInstaller) {
      this.pluginInstaller = pluginInstaller;
   }
}
