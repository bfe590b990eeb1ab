/*
 * Installs a plugin package from rt_plugin_package_path into the path folder. The work is skipped
 * when the package's MD5 equals the hash saved in the plugin's detail JSON and the target still
 * exists. Otherwise the old record and target are removed, and the package is either unzipped with
 * a PluginExtractTask callback or moved into place with its hash saved. Outcomes are posted to
 * handler as PluginHashTask or PluginFailureTask objects.
 */
package app.runtime;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

import handlers.ActivityResultHandler;
import plugin.PluginExtractTask;

public final class PluginInstallTask implements Runnable {

    public final Bundle args;

    public final String pluginPackagePath;

    public final String targetPath;

    public final String detailJsonPath;

    public final Handler handler;

    public final ActivityResultHandler listener;

    public PluginInstallTask(Handler handler, Bundle args,
                      ActivityResultHandler listener) {
        this.handler = handler;
        this.args = args;
        this.pluginPackagePath = args.getString("rt_plugin_package_path");
        this.targetPath = args.getString("path");
        this.detailJsonPath = args.getString("plugin_detail_json_path");
        this.listener = listener;
    }

    /**
     * Clears any partly installed content before posting failure code 6, so a failed install does
     * not leave a half-filled target.
     */
    public final void onFailure(Throwable throwable) {
        RuntimeUtils.clearDirectory(targetPath);
        handler.post(new PluginFailureTask(6, this, throwable));
    }

    @Override
    public final void run() {
        File detailJson = new File(detailJsonPath);
        File targetFile = new File(targetPath);
        String packageHash = RuntimeUtils.md5OfFile(new File(pluginPackagePath));
        // The old hash record is deleted before reinstalling and is rewritten only once saveHash
        // runs. An interrupted install therefore does not look complete on the next run.
        if (detailJson.exists()) {
            JSONObject old = RuntimeUtils.readJsonFile(detailJson);
            if (old != null) {
                String oldHash = old.optString("rt_plugin_package_hash");
                // For example, a saved hash equal to the package MD5 with the folder present posts
                // PluginHashTask op 0 and installs nothing. An empty saved hash always leads to a
                // reinstall.
                if (!TextUtils.isEmpty(oldHash) && oldHash.equals(packageHash)) {
                    if (targetFile.exists()) {
                        handler.post(new PluginHashTask(this,0));
                        return;
                    }
                }
            }

            boolean result = detailJson.delete();
            if (!result) {
                onFailure(new Throwable("io exception"));
                return;
            }
            if (targetFile.exists()) {
                RuntimeUtils.deleteRecursive(targetFile);
            }
        }
        // Extraction is the default when the flag is absent.
        boolean extractMode = args.getBoolean("rt_plugin_package_is_extract_mode",true);
        if (extractMode) {
            RuntimeUtils.unzipFile(pluginPackagePath,
                    targetPath, "", new PluginExtractTask(1, this,
                            packageHash));
        } else{
            final File targetDir = new File(targetPath);
            try {
                RuntimeUtils.checkDirectoryWritable(targetDir.getParentFile());
                File distFile = new File(pluginPackagePath);
                // renameTo moves the package file itself to the target path. It signals failure by
                // returning false, which is turned into an IllegalArgumentException here.
                boolean moveStatus = distFile.renameTo(targetDir);
                if (moveStatus) {
                    saveHash(packageHash);
                } else {
                    onFailure(new IllegalArgumentException(pluginPackagePath + " copy to " + targetPath + " failed!"));
                }
            } catch (Exception e) {
                onFailure(e);
            }

        }
    }

    /**
     * Merges the hash into any existing detail JSON, keeping its other keys, then writes the file
     * and posts op 2 on success. A write error goes through onFailure and returns false.
     */
    public final boolean saveHash(String packageHash) {
        final Handler h = handler;
        final String p = detailJsonPath;
        JSONObject oldObj = RuntimeUtils.readJsonFile(new File(p));
        if (null == oldObj) {
            oldObj = new JSONObject();
        }
        try {
            oldObj.put("rt_plugin_package_hash", packageHash);
        } catch (JSONException e) {
            h.post(new PluginHashTask(this,1));
        }
        try (final Writer writer = new FileWriter(p)) {
            writer.write(oldObj.toString());
            writer.flush();
            h.post(new PluginHashTask(this,2));
            return true;
        } catch (IOException e) {
            onFailure(e);
            return false;
        }
    }

}
