/*
 * Installs the plugins listed in a game's config one at a time and reports progress and completion
 * to the host holder. start reads the extract-mode flag and the game's config through the package
 * manager, and completes at once when there is no config or no plugins. Otherwise
 * installNextPlugin walks the plugins by pluginIndex, skipping entries that carry a path or that
 * the plugin manager already knows. For any other entry it first needs pluginInfo, which is
 * requested once through the shared PendingRegistry list. startPluginDownload then builds the
 * package URL and hash and hands the bundle to the plugin manager with installCallback.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cocos.game.CocosGameConfigV2;

import app.config.GameConfigWrapper;
import app.playback.ComponentHolder;
import engine.GameResult;
import game.bridge.PackageManagerHolder;
import game.bridge.PluginDownloadListener;
import game.bridge.PluginManagerHolder;
import gameruntime.PackageHost;
import gameruntime.PluginHost;
import media.picker.DownloadCallback;
import network.PluginListCallback;
import global.sud.hellopink.R;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public final class PluginInstaller implements InstallCallback {

   public static final int MODE_NONE = 0;

   public final Context context;
   public final ComponentHolder host;
   public final PackageHost gameManager;
   public final PluginHost pluginManager;
   /**
    * Taken from the extras in start; it is false when the key is absent.
    */
   public boolean extractMode;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
   /**
    * Plugin bundles from the config; pluginIndex is advanced only in installNextPlugin, when a
    * bundle is skipped.
    */
   public Bundle[] plugins;
   public int pluginIndex = 0;
   /**
    * Remote plugin data keyed by provider and then version; while it is null, installNextPlugin
    * queues remoteInfoListener instead of downloading.
    */
   public JSONObject pluginInfo = null;
   public final PluginInstallerHolder remoteInfoListener = new PluginInstallerHolder(this);
   public final ComponentHolder installCallback = new ComponentHolder(15, this);
   public final DownloadCallback statusHandler = new DownloadCallback(18, this);

   public PluginInstaller(Context context, GameResult loadTask, ComponentHolder host) {
      this.context = context;
      this.host = host;
      // Both managers are looked up by key and cast, so the task must supply these exact types
      // under these keys.
      this.gameManager = (PackageHost)loadTask.getManager("rt_manager_game_package");
      this.pluginManager = (PluginHost)loadTask.getManager("rt_manager_plugin");
   }

   @Override
   public void start(GameInfo gameMeta, Bundle extras) {
      this.extractMode = extras.getBoolean("rt_package_is_extract_mode", false);
      String gamePackageName = gameMeta.packageName;
      CocosGameConfigV2 gameConfig = ((PackageManagerHolder)this.gameManager).packageManager.getGameConfig(gamePackageName);
      GameConfigWrapper configWrapper;
      if(gameConfig != null) {
         configWrapper = new GameConfigWrapper(gameConfig);
      } else {
         configWrapper = null;
      }

      // A missing config and an empty plugin list end the same way: the host completes without
      // installing anything.
      if(configWrapper != null) {
         this.plugins = configWrapper.config.plugins();
         if(this.plugins != null && this.plugins.length != 0) {
            // Resetting the index makes a repeated start begin again from the first plugin.
            this.pluginIndex = 0;
            this.installNextPlugin();
         } else {
            this.host.onComplete();
         }
      } else {
         this.host.onComplete();
      }

   }

   public void startPluginDownload() {
      Bundle pluginBundle = this.plugins[this.pluginIndex];
      String provider = pluginBundle.getString("provider");
      String version = pluginBundle.getString("version", "");
      String pluginURL;
      String base = pluginServer();
      // With provider "p" and version "2", the name is "/plugin/1/p_2.zip"; with no version it is
      // "/plugin/1/p.zip".
      if(TextUtils.isEmpty(version)) {
         pluginURL = base + "/plugin/1/" + provider + ".zip";
      } else {
         pluginURL = base + "/plugin/1/" + provider + "_" + version + ".zip";
      }
      pluginBundle.putString("rt_plugin_package_url", pluginURL);
      Log.d("h6.y", "plugin package url: " + pluginURL);

      // The hash is looked up under provider and then version, with "" used when no version is
      // set. If either key is missing, the JSONException is swallowed and the download goes ahead
      // without a hash entry.
      try {
         pluginBundle.putString("rt_plugin_package_hash", this.pluginInfo.getJSONObject(provider).getJSONObject(version).getString("hash"));
      } catch (JSONException ignored) {}

      ((PluginManagerHolder)this.pluginManager).pluginManager.downloadPluginPackage(pluginBundle, new PluginDownloadListener(this.installCallback));
   }

   public void installNextPlugin() {
      // Completion is reported only after the index has passed the last bundle.
      if(this.pluginIndex >= this.plugins.length) {
         this.host.onMessage(context.getString(R.string.game_loading_stage_loadPackage_install_plugin_finish));
         this.host.onComplete();
      } else {
         Bundle pluginBundle = this.plugins[this.pluginIndex];
         String provider = pluginBundle.getString("provider");
         String path = pluginBundle.getString("path");
         // An empty provider produces a failure message only; the index does not move and
         // onComplete is not called.
         if(TextUtils.isEmpty(provider)) {
            this.host.onMessage(context.getString(R.string.game_loading_stage_loadPackage_install_plugin_fail));
         } else if(!TextUtils.isEmpty(path)) {
            // Each skipped bundle recurses once, so a long run of skips adds one stack frame per
            // plugin.
            ++this.pluginIndex;
            this.installNextPlugin();
         } else {
            // A non-null result means the plugin manager already has this plugin, so it is
            // skipped.
            if(((PluginManagerHolder)this.pluginManager).pluginManager.getPluginInfo(pluginBundle) == null) {
               if(this.pluginInfo == null) {
                  // The list is static and shared by every installer, so concurrent installers
                  // reuse a single plugin-list request.
                  ArrayList pendingCallbacks = PendingRegistry.pending;
                  Log.v("h6.t1", "Enter SharePluginListModel.GetPluginRemoteInfos(...)");
                  // 只有第一个等待者发起远程插件列表请求，其余排队等待
                  if(pendingCallbacks.isEmpty()) {
                     pendingCallbacks.add(this.remoteInfoListener);
                     String pluginListURL = pluginServer() + "/plugin-data/1/plugin_list.json";
                     Log.d("h6.t1",
                             "pluginListURL: " + pluginListURL);
                     // enqueue is asynchronous, so this method returns at once and the install
                     // continues from the request's callback.
                     new OkHttpClient()
                             .newCall(new Request.Builder().get()
                             .url(pluginListURL)
                             .build()).enqueue(new PluginListCallback());
                  } else {
                     pendingCallbacks.add(this.remoteInfoListener);
                  }
                  Log.v("h6.t1", "Leave SharePluginListModel.GetPluginRemoteInfos(...)");
               } else {
                  this.startPluginDownload();
               }
            } else {
               ++this.pluginIndex;
               this.installNextPlugin();
            }

         }
      }
   }

   /**
    * The plugin server's address; the system property hellopink.plugin.url replaces it (a local
    * server in tests), without it the address below is used.
    */
   private static String pluginServer() {
      return System.getProperty("hellopink.plugin.url", "https://test-runtime.cocos.com/cocos-runtime-demo");
   }

   @Override
   public void cancel() {
      ((PluginManagerHolder)this.pluginManager).pluginManager.cancelPluginRequest();
   }
}
