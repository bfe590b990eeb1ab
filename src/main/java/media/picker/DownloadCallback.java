package media.picker;

import android.os.Bundle;
import android.os.Handler;

import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;

import com.cocos.game.CocosGameConfigV2;
import com.cocos.game.CocosGameCoreHandle;

import app.core.CoreNotifyTask;
import app.databinding.BaseDebugOptionsBinding;
import app.runtime.PluginManager;
import app.runtime.ProgressNotifier;
import app.runtime.RuntimeUtils;
import app.ui.SettingsViewModel;
import app.ui.GameSession;
import app.ui.PermissionUtils;
import app.ui.TaskRecord;
import app.cocos.bridge.PermissionQueryCallback;
import app.cocos.bridge.SystemPermissionQueryCallback;
import runtime.RuntimeCommandHandler;

import java.io.File;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * One class for several small roles, chosen by id, with one untyped owner. Id 1: the plugin
 * manager's download callback; results go to the manager's download listeners on the main thread
 * (CoreNotifyTask 2 failure, 3 success; ProgressNotifier 1). Id 2: the configuration of a package
 * whose game.config.json cannot be read (no plugins, no permissions). Id 3 (the three-argument
 * constructor): the configuration read from a package's game.config.json. Id 27: the two-way
 * binding of the permission dialog's waitingCheck box (owner is the BaseDebugOptionsBinding),
 * copying the tick into the view model's userInfoValue. Ids 19 and 20: the answers of the game's
 * permission queue (handleResult, onChoice).
 */
public final class DownloadCallback implements app.runtime.DownloadCallback, CocosGameConfigV2, InverseBindingListener, engine.DownloadCallback {
    public final int id;
    public final Object owner;
    public Bundle[] plugins;
    public Bundle permissions;

    public DownloadCallback(int id, Object owner) {
        this.id = id;
        this.owner = owner;
    }

    public DownloadCallback(int id) {
        this(id, null);
    }

    /**
     * Reads configFile ("plugins": name to {provider, version}; "permission": scope to {desc}):
     * the plain file when appPath is the content folder, the zip entry at its path under appPath
     * when appPath is the package file. A config that is missing or not JSON throws.
     */
    public DownloadCallback(CocosGameCoreHandle coreHandle, File appPath, File configFile) throws Exception {
        this(3, coreHandle);
        String text = null;
        if (appPath.isFile()) {
            try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(appPath)) {
                java.util.zip.ZipEntry entry = zip.getEntry(configFile.getPath().substring(appPath.getPath().length() + 1));
                if (entry != null) {
                    text = okio.Okio.buffer(okio.Okio.source(zip.getInputStream(entry))).readUtf8();
                }
            }
        } else {
            text = RuntimeUtils.readFileToString(configFile);
        }
        if (text == null) {
            throw new java.io.FileNotFoundException(configFile.getAbsolutePath());
        }
        JSONObject config = new JSONObject(text);
        JSONObject pluginsJson = config.optJSONObject("plugins");
        this.plugins = new Bundle[pluginsJson != null ? pluginsJson.length() : 0];
        if (pluginsJson != null) {
            int i = 0;
            for (Iterator<String> keys = pluginsJson.keys(); keys.hasNext(); i++) {
                String name = keys.next();
                JSONObject plugin = pluginsJson.optJSONObject(name);
                Bundle bundle = new Bundle();
                bundle.putString("name", name);
                if (plugin != null) {
                    bundle.putString("provider", plugin.optString("provider"));
                    if (plugin.has("version")) {
                        bundle.putString("version", plugin.optString("version"));
                    }
                }
                this.plugins[i] = bundle;
            }
        }
        this.permissions = new Bundle();
        JSONObject permissionJson = config.optJSONObject("permission");
        if (permissionJson != null) {
            for (Iterator<String> keys = permissionJson.keys(); keys.hasNext(); ) {
                String scope = keys.next();
                JSONObject scopeJson = permissionJson.optJSONObject(scope);
                this.permissions.putString(scope, scopeJson != null ? scopeJson.optString("desc") : permissionJson.optString(scope));
            }
        }
    }

    @Override
    public Bundle[] plugins() {
        return this.id == 2 ? new Bundle[0] : this.plugins;
    }

    @Override
    public Bundle permissions() {
        return this.id == 2 ? new Bundle() : this.permissions;
    }

    @Override
    public void onDownloadStart(String tag) {
        final PluginManager manager = (PluginManager) this.owner;
        final String key = tag;
        manager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                java.util.Map entry = (java.util.Map) manager.downloads.get(key);
                if (entry == null) {
                    return;
                }
                for (Object listener : (java.util.List) entry.get("listeners")) {
                    ((com.cocos.game.CocosGamePluginManagerV2.PluginDownloadListener) listener).onPluginDownloadStart((Bundle) entry.get("pluginInfo"));
                }
            }
        });
    }

    @Override
    public void onDownloadRetry(final int retry, String tag) {
        final PluginManager manager = (PluginManager) this.owner;
        final String key = tag;
        manager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                java.util.Map entry = (java.util.Map) manager.downloads.get(key);
                if (entry == null) {
                    return;
                }
                for (Object listener : (java.util.List) entry.get("listeners")) {
                    ((com.cocos.game.CocosGamePluginManagerV2.PluginDownloadListener) listener).onPluginDownloadRetry((Bundle) entry.get("pluginInfo"), retry);
                }
            }
        });
    }

    @Override
    public void onProgress(String tag, long current, long total) {
        ((PluginManager) this.owner).mainHandler.post(new ProgressNotifier(this, tag, current, total, 1));
    }

    @Override
    public void onFileDone(String tag, String path) {
        ((PluginManager) this.owner).mainHandler.post(new CoreNotifyTask(this, tag, 3, path));
    }

    @Override
    public void onDownloadFailure(String tag, Throwable throwable) {
        ((PluginManager) this.owner).mainHandler.post(new CoreNotifyTask(this, tag, 2, throwable));
    }

    /**
     * Id 19 (owner: the RuntimeCommandHandler permission queue): the answer to the system
     * permission its head task asked for under request code 65501. The game's query continues (the
     * engine reads the permission's state itself) and the next task starts. Other codes are not
     * this queue's.
     */
    public final void handleResult(int requestCode, String permission, boolean granted) {
        switch (id) {
            case 19: {
                if (requestCode != 65501) {
                    return;
                }
                RuntimeCommandHandler handler = (RuntimeCommandHandler) owner;
                TaskRecord record = RuntimeCommandHandler.peek(handler);
                if (record != null && record.type == 1) {
                    ((SystemPermissionQueryCallback) record.payload).systemPermissionHandle.continueQuerySystemPermission(permission);
                    RuntimeCommandHandler.dequeue(handler);
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Id 20 (owner: the GameSession): the user's answer in the permission-scope dialog for the
     * head task of the session's queue (key = scope, value = game id). The answer is stored for the
     * game, returned to the game's query, and the next task starts. generic marks the dialog
     * without a scope, whose answer is only returned.
     */
    public final void onChoice(boolean generic, boolean allowed) {
        switch (id) {
            case 20: {
                RuntimeCommandHandler handler = (RuntimeCommandHandler) ((GameSession) owner).second;
                TaskRecord record = RuntimeCommandHandler.peek(handler);
                if (record != null && record.type == 2) {
                    if (!generic) {
                        PermissionUtils.setScopePermission(record.value, record.key, allowed);
                    }
                    ((PermissionQueryCallback) record.payload).permissionHandle.complete(record.key, allowed);
                    RuntimeCommandHandler.dequeue(handler);
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void onChange() {
        switch (id) {
            case 27: {
                BaseDebugOptionsBinding binding = (BaseDebugOptionsBinding) owner;
                boolean checked = binding.waitingCheck.isChecked();
                SettingsViewModel viewModel = binding.viewModel;
                // If the view model or the field is null, the change is dropped.
                if (viewModel != null) {
                    ObservableBoolean value = viewModel.userInfoValue;
                    if (value != null) {
                        value.set(checked);
                    }
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Id 17 (owner: the GamePackageInstaller): the game package download; the downloaded file is
     * installed, and the install result goes to the installer's progressListener.
     */
    @Override
    public void onDownloadStart() {
        app.ui.GamePackageInstaller installer = (app.ui.GamePackageInstaller) this.owner;
        installer.hostCallback.onMessage(installer.context.getString(global.sud.hellopink.R.string.fsm_mgp_game_loading_stage_loadPackage_install_game_package_start));
    }

    @Override
    public void onDownloadRetry(int retry) {
        android.util.Log.d("h6.w", "download retry: " + retry);
    }

    @Override
    public void onDownloadProgress(long current, long total) {
        app.ui.GamePackageInstaller installer = (app.ui.GamePackageInstaller) this.owner;
        installer.hostCallback.onMessage(installer.context.getString(global.sud.hellopink.R.string.fsm_mgp_game_loading_stage_loadPackage_install_game_package_downloading));
    }

    @Override
    public void onDownloadSuccess(String path) {
        app.ui.GamePackageInstaller installer = (app.ui.GamePackageInstaller) this.owner;
        Bundle pack = new Bundle();
        pack.putString("rt_package_game_id", installer.request.packageName);
        pack.putString("rt_package_version", installer.request.version);
        pack.putString("rt_package_extra", installer.request.title);
        pack.putString("rt_package_path", path);
        pack.putBoolean("rt_package_is_extract_mode", installer.extractMode);
        ((game.bridge.PackageManagerHolder) installer.gameManager).packageManager.installPackage(pack, new game.bridge.PackageInstallListener(installer.progressListener));
    }

    @Override
    public void onDownloadFailure(Throwable throwable) {
        android.util.Log.e("h6.w", "game package download failure: " + throwable);
        app.ui.GamePackageInstaller installer = (app.ui.GamePackageInstaller) this.owner;
        installer.hostCallback.onMessage(installer.context.getString(global.sud.hellopink.R.string.fsm_mgp_game_loading_stage_loadPackage_install_game_package_download_fail));
    }
}
