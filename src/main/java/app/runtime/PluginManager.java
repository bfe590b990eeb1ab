/*
 * Implements the Cocos plugin manager on top of a download host, an executor and a plugin
 * directory. Each download, install, list and uninstall request is recorded in its own map
 * together with its listeners. A repeat request with the same key only adds its listener, so one
 * piece of work serves every caller waiting on it. Downloads go through host.download. Install,
 * list and uninstall run as executor tasks whose Future is kept for cancellation, and each task
 * receives the main-thread handler and one of the callbacks built in the constructor.
 * cancelPluginRequest empties all four maps and fails every recorded listener with a
 * CancellationException.
 */
package app.runtime;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cocos.game.CocosGamePluginManagerV2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.json.JSONObject;

import app.core.CoreNotifyTask;
import util.PathFormatter;
import app.playback.ComponentHolder;
import handlers.ActivityResultHandler;
import media.picker.DownloadCallback;

public final class PluginManager implements CocosGamePluginManagerV2 {
    /**
     * Handler bound to the main looper and passed to each install, list and uninstall task;
     * UninstallTask posts its outcome through it.
     */
    public final Handler mainHandler;
    public final ActivityResultHandler installCallback;
    public final ComponentHolder uninstallCallback;
    public final ListCallback listCallback;
    public final DownloadCallback downloadCallback;
    public final tech.sud.gip.asr.base.CacheStore host;
    public final File pluginDir;
    public final ExecutorService executor;
    /**
     * Pending downloads, keyed by provider plus optional version and package hash. Each value is a
     * map holding a "pluginInfo" Bundle and a "listeners" list, and ProgressNotifier reads the
     * same entries.
     */
    public final HashMap downloads = new HashMap();
    /**
     * Pending installs, keyed by provider plus optional version; each value holds "task",
     * "listeners" and "future".
     */
    public final HashMap installs = new HashMap();
    /**
     * Unlike the other maps, listings is not keyed per request: it directly holds the "task",
     * "listeners" and "future" of the one listing in flight.
     */
    public final HashMap listings = new HashMap();
    /**
     * Pending uninstalls, keyed by the package file's absolute path; each value holds "task",
     * "listeners" and "future".
     */
    public final HashMap uninstalls = new HashMap();

    public PluginManager(
            ExecutorService executor,
            tech.sud.gip.asr.base.CacheStore host,
            File pluginDir) {
        super();
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Each callback is constructed with this manager; ProgressNotifier reads the download
        // callback's owner back as a PluginManager to reach the downloads map.
        this.downloadCallback = new DownloadCallback(1, this);
        this.installCallback = new ActivityResultHandler(1, this);
        this.listCallback = new ListCallback(this);
        this.uninstallCallback = new ComponentHolder(2, this);

        this.executor = executor;
        this.host = host;
        this.pluginDir = pluginDir;
    }

    /**
     * Metadata path: provider "p" with version "2" gives pluginDir/p_2.detail.json. An empty or
     * null version instead uses the provider with the suffix added by PathFormatter.append.
     */
    public final File detailFile(String provider, String version) {
        if (TextUtils.isEmpty(version)) {
            return new File(pluginDir, PathFormatter.append(provider, ".detail.json"));
        }
        return new File(pluginDir, provider + "_" + version + ".detail.json");
    }

    /**
     * Package path: PathFormatter.join combines provider, "_" and version; with no version the
     * file is named after the provider alone.
     */
    public final File pluginFile(String provider, String version) {
        if (TextUtils.isEmpty(version)) {
            return new File(pluginDir, provider);
        }
        return new File(pluginDir, PathFormatter.join(provider, "_", version));
    }

    // Copies all entries of the map, then clears the map
    private HashMap snapshot(Map map) {
        HashMap copy = new HashMap();
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            copy.put(entry.getKey(), entry.getValue());
        }
        // Because the map is cleared before anyone is notified, listeners are served from the
        // copy. A request made from inside a failure callback therefore starts a fresh entry
        // rather than joining one being cancelled.
        map.clear();
        return copy;
    }

    // Cancels all pending download, install, list and uninstall requests
    @Override
    public final void cancelPluginRequest() {
        HashMap snapshot1 = snapshot(downloads);

        Iterator iterator1 = snapshot1.entrySet().iterator();
        while (iterator1.hasNext()) {
            Map.Entry entry1 = (Map.Entry) iterator1.next();
            // The download key was also the first argument to host.download, so the same string
            // cancels the transfer.
            host.state.cancelByTag((String) entry1.getKey());
            Map entryMap = (Map) entry1.getValue();
            Bundle pluginInfo = (Bundle) entryMap.get("pluginInfo");
            List<PluginDownloadListener> listeners = (List<PluginDownloadListener>) entryMap.get("listeners");

            Iterator<PluginDownloadListener> iterator2 = listeners.iterator();
            while (iterator2.hasNext()) {
                iterator2.next().onPluginDownloadFailure(pluginInfo, new CancellationException("user cancel"));
            }
        }

        HashMap snapshot2 = snapshot(installs);
        Iterator iterator3 = snapshot2.entrySet().iterator();

        while (iterator3.hasNext()) {
            Map.Entry entry2 = (Map.Entry) iterator3.next();
            Map entryMap2 = (Map) entry2.getValue();

            Future future = (Future) entryMap2.get("future");
            // cancel(true) may interrupt a running install task; listeners are failed whether or
            // not the cancel took effect.
            future.cancel(true);

            PluginInstallTask task = (PluginInstallTask) entryMap2.get("task");
            // Install entries store no Bundle of their own, so listeners receive the task's args.
            Bundle pluginInfo2 = task.args;
            List<PluginInstallListener> listeners2 = (List<PluginInstallListener>) entryMap2.get("listeners");

            Iterator<PluginInstallListener> iterator4 = listeners2.iterator();
            while (iterator4.hasNext()) {
                iterator4.next().onInstallFailure(pluginInfo2, new CancellationException("user cancel"));
            }
        }

        HashMap snapshot3 = snapshot(listings);
        // This snapshot is empty if listPlugin has not been called since construction or since the
        // last cancel, so both lookups need null checks.
        Future future2 = (Future) snapshot3.get("future");
        if (future2 != null) {
            future2.cancel(true);
        }

        List<PluginListListener> listeners3 = (List<PluginListListener>) snapshot3.get("listeners");
        if (listeners3 != null) {
            Iterator<PluginListListener> iterator5 = listeners3.iterator();
            while (iterator5.hasNext()) {
                iterator5.next().onListFailure(new CancellationException("user cancel"));
            }
        }

        // Pending uninstalls are cancelled, and each of their listeners gets a
        // CancellationException.
        HashMap snapshot4 = snapshot(uninstalls);
        Iterator iterator6 = snapshot4.entrySet().iterator();

        while (iterator6.hasNext()) {
            Map.Entry entry3 = (Map.Entry) iterator6.next();
            Map entryMap3 = (Map) entry3.getValue();
            Future future3 = (Future) entryMap3.get("future");
            future3.cancel(true);

            List<PluginUninstallListener> listeners4 = (List<PluginUninstallListener>) entryMap3.get("listeners");
            Iterator<PluginUninstallListener> iterator7 = listeners4.iterator();
            while (iterator7.hasNext()) {
                iterator7.next().onUninstallFailure(new CancellationException("user cancel"));
            }
        }
    }

    @Override
    // start plugin download
    public final void downloadPluginPackage(Bundle pluginInfo, PluginDownloadListener listener) {
        // Package URL and provider are required. A missing one is reported to this listener at
        // once, and nothing is recorded or started.
        String packageUrl = pluginInfo.getString("rt_plugin_package_url", "");
        if (TextUtils.isEmpty(packageUrl)) {
            listener.onPluginDownloadFailure(pluginInfo, new IllegalArgumentException("invalid parameter KEY_PLUGIN_PACKAGE_URL"));
            return;
        }
        String provider = pluginInfo.getString("provider", "");
        if (TextUtils.isEmpty(provider)) {
            listener.onPluginDownloadFailure(pluginInfo, new IllegalArgumentException("invalid parameter GAME_CONFIG_PLUGIN_PROVIDER"));
            return;
        }
        // Version and package hash are optional and only extend the key when present.
        String version = pluginInfo.getString("version");

        String baseKey;
        if (!TextUtils.isEmpty(version)) {
            baseKey = PathFormatter.join(provider, "_", version);
        }
        else {
            baseKey = provider;
        }
        
        String packageHash = pluginInfo.getString("rt_plugin_package_hash");
        String downloadKey;
        // Including the hash means the same provider and version with a different hash get their
        // own key, and therefore a separate download.
        if (!TextUtils.isEmpty(packageHash)) {
            downloadKey = PathFormatter.join(baseKey, "_", packageHash);
        }
        else {
            downloadKey = baseKey;
        }

        // While a download with this key is still recorded, the new listener is appended and no
        // second transfer starts.
        Map existing = (Map) downloads.get(downloadKey);
        if (existing == null) {
            // The caller's Bundle is copied, so adding the destination paths leaves it untouched.
            Bundle pluginInfo2 = new Bundle(pluginInfo);
            File detailFile = detailFile(provider, version);

            pluginInfo2.putString("plugin_detail_json_path", detailFile.getAbsolutePath());
            pluginInfo2.putString("path", pluginFile(provider, version).getAbsolutePath());

            HashMap entry = new HashMap();
            // This stored Bundle, carrying the destination paths, is what progress reports and
            // cancellation hand to listeners.
            entry.put("pluginInfo", new Bundle(pluginInfo2));
            entry.put("listeners", new ArrayList(Collections.singletonList(listener)));
            downloads.put(downloadKey, entry);

            DownloadCallback callback = downloadCallback;

            // One shared DownloadCallback serves every download; ProgressNotifier finds the
            // matching entry by this key.
            host.download(downloadKey, packageUrl, packageHash, null, callback);
            return;
        }
        List listeners = (List) existing.get("listeners");
        listeners.add(listener);
    }

    @Override
    public final Bundle getPluginInfo(Bundle pluginInfo) {
        // Returns null when no usable local package is found. Otherwise it returns a copy of the
        // input with rt_plugin_package_path set.
        String provider = pluginInfo.getString("provider", "");
        if (TextUtils.isEmpty(provider)) {
            return null;
        }

        String version = pluginInfo.getString("version");
        File detailFile = detailFile(provider, version);

        // A detail JSON that reads back without a package hash makes the plugin count as absent.
        // When readJsonFile returns null, this check is skipped and only the package file's
        // existence decides.
        JSONObject detailJson = RuntimeUtils.readJsonFile(detailFile);
        if (detailJson != null) {
            String hash = detailJson.optString("rt_plugin_package_hash");
            if (TextUtils.isEmpty(hash)) {
                return null;
            }
        }

        File pluginFile = pluginFile(provider, version);
        if (!pluginFile.exists()) {
            return null;
        }

        Bundle result = new Bundle(pluginInfo);
        result.putString("rt_plugin_package_path", pluginFile.getAbsolutePath());
        return result;
    }

    @Override
    // queue plugin install
    public final void installPluginPackage(Bundle pluginInfo, PluginInstallListener listener) {
        // Provider and a local package path are required; a missing one goes straight to this
        // listener as an IllegalArgumentException.
        String provider = pluginInfo.getString("provider", "");
        if (TextUtils.isEmpty(provider)) {
            listener.onInstallFailure(pluginInfo, new IllegalArgumentException("invalid parameter GAME_CONFIG_PLUGIN_PROVIDER"));
            return;
        }
        String packagePath = pluginInfo.getString("rt_plugin_package_path", "");
        if (TextUtils.isEmpty(packagePath)) {
            listener.onInstallFailure(pluginInfo, new IllegalArgumentException("invalid parameter KEY_PLUGIN_PACKAGE_PATH"));
            return;
        }
        String version2 = pluginInfo.getString("version");
        String key;
        if (!TextUtils.isEmpty(version2)) {
            key = PathFormatter.join(provider, "_", version2);
        }
        else {
            key = provider;
        }

        // An install already recorded for this provider and version just gains the new listener.
        Map existing = (Map) installs.get(key);
        if (existing == null) {
            Bundle pluginInfo2 = new Bundle(pluginInfo);
            pluginInfo2.putString("plugin_detail_json_path", detailFile(provider, version2).getAbsolutePath());
            pluginInfo2.putString("path", pluginFile(provider, version2).getAbsolutePath());

            // The task gets the augmented copy, the shared installCallback and the main handler.
            // Its Future is stored so cancelPluginRequest can interrupt it.
            PluginInstallTask task = new PluginInstallTask(mainHandler, pluginInfo2, installCallback);
            
            HashMap entry = new HashMap();
            entry.put("task", task);
            entry.put("listeners", new ArrayList(Collections.singletonList(listener)));
            entry.put("future", executor.submit(task));
            installs.put(key, entry);
            return;
        }

        List listeners = (List) existing.get("listeners");
        listeners.add(listener);
    }

    @Override
    public final void listPlugin(PluginListListener listener) {
        List single;
        HashMap listings = this.listings;
        Map existing = listings;
        
        // A non-null listener list means a listing is already in flight, so this caller only waits
        // on it.
        List listeners = (List) existing.get("listeners");
        
        if (listeners == null) {
        
            File pluginDir = this.pluginDir;
            ListCallback callback = listCallback;
            Handler handler = mainHandler;
            
            CoreNotifyTask task = new CoreNotifyTask(handler, pluginDir, callback);
            
            existing.put("task", task);

            single = Collections.singletonList(listener);

            existing.put("listeners", new ArrayList(single));
            
            // The Future is kept so cancelPluginRequest can cancel the task and fail every waiting
            // listener.
            existing.put("future", executor.submit(task));

            return;
        }

        listeners.add(listener);
    }

    @Override
    // queue uninstall
    public final void uninstallPluginPackage(Bundle pluginInfo, PluginUninstallListener listener) {
        // Only provider is required; a null or empty version selects the unversioned file names.
        String provider = pluginInfo.getString("provider", "");
        if (TextUtils.isEmpty(provider)) {
            listener.onUninstallFailure(new IllegalArgumentException("invalid parameter GAME_CONFIG_PLUGIN_PROVIDER"));
            return;
        }
        String version = pluginInfo.getString("version");

        File pluginFile = pluginFile(provider, version);

        String absolutePath = pluginFile.getAbsolutePath();

        // Keying by absolute package path makes requests that resolve to the same file share one
        // task.
        Map existing = (Map) uninstalls.get(absolutePath);
        if (existing == null) {

            File detailFile = detailFile(provider, version);

            ComponentHolder callback = uninstallCallback;
            Handler handler = mainHandler;

            // UninstallTask deletes the detail file and then the package on the executor, and
            // posts its outcome through the main handler.
            UninstallTask task = new UninstallTask(handler, pluginFile, detailFile, callback);
            HashMap entry = new HashMap();
            entry.put("task", task);
            entry.put("listeners", new ArrayList(Collections.singletonList(listener)));
            entry.put("future", executor.submit(task));

            uninstalls.put(absolutePath, entry);
            return;
        }

        List listeners = (List) existing.get("listeners");
        listeners.add(listener);
    }
}
