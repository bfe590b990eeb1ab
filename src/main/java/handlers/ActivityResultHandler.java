package handlers;

import android.os.Bundle;
import android.text.TextUtils;

import com.cocos.game.CocosGamePackageManager;
import com.cocos.game.CocosGamePluginManagerV2;

import app.runtime.DownloadCallback;
import app.runtime.PluginManager;

import java.util.List;
import java.util.Map;

/**
 * One class for two result paths of the runtime, chosen by id. Id 1 (target: the PluginManager):
 * plugin install results, told to every listener of the plugin's install entry; the entry leaves
 * the manager on success or failure. Id 2 (target: a PackageDownloadListener): the downloader's
 * events of one package download, passed on as the package manager's download events.
 */
public final class ActivityResultHandler implements DownloadCallback, CocosGamePluginManagerV2.PluginInstallListener {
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
}
