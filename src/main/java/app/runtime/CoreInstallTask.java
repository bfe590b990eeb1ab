/*
 * Installs a downloaded core by reading its detail.json, copying the download folder into a
 * version folder of the cores dir, and unpacking the device ABI's library zips in place. Every
 * outcome, start, failure or success, is posted to the listener on the main thread, and done is
 * set before each final post.
 */
package app.runtime;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cocos.game.CocosGameCoreManager;

import java.io.File;

import org.json.JSONArray;

import app.playback.ComponentHolder;

/**
 * Installs a downloaded core on the executor. rt_core_path is the detail.json in the download
 * folder; the folder is copied to &lt;cores dir&gt;/&lt;version&gt;, and each library zip of the
 * device's ABI is unzipped next to itself, which is where loadCore's hash check looks for it.
 * InstallNotifier 0 and 1 tell the start and the success on the main thread.
 */
public final class CoreInstallTask implements Runnable {
    public final String coresDir;
    public final Bundle args;
    public final CocosGameCoreManager.CoreInstallListener listener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean done = false;

    public CoreInstallTask(String coresDir, Bundle args, CocosGameCoreManager.CoreInstallListener listener) {
        this.coresDir = coresDir;
        this.args = args;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // The start notice goes out before any check, so the listener sees it even when the detail
        // turns out to be invalid.
        handler.post(new InstallNotifier(this, 0));
        String detailPath = args.getString("rt_core_path");
        ComponentHolder holder = new ComponentHolder(detailPath);
        String version = holder.getVersion();
        JSONArray files = holder.getFilePaths();
        // A missing version or file list fails before anything is deleted or copied.
        if (TextUtils.isEmpty(version) || files == null) {
            fail(new IllegalArgumentException("invalid core detail.json: " + detailPath));
            return;
        }
        File target = new File(coresDir, version);
        // Any earlier install of the same version is removed first, so the copy never mixes with
        // stale files.
        RuntimeUtils.deletePath(target.getAbsolutePath());
        // The whole folder that holds detail.json is copied, not only the files it lists.
        if (!RuntimeUtils.copyPath(new File(detailPath).getParent(), target.getAbsolutePath())) {
            fail(new IllegalAccessException("core copy failed: " + target.getAbsolutePath()));
            return;
        }
        // With no preferred ABI, no zip matches, and the install still succeeds without unpacking
        // anything.
        String abi = holder.getPreferAbi();
        for (int i = 0; i < files.length(); i++) {
            String name = files.optString(i);
            // Only zips inside a folder named after the ABI qualify; for example, with abi
            // "arm64-v8a" a path such as "lib/arm64-v8a/core.zip" matches, but "arm64-v8a.zip"
            // does not.
            if (!name.endsWith(".zip") || abi == null || !name.contains("/" + abi + "/")) {
                continue;
            }
            File zip = new File(target, name);
            // The zip is extracted into its own folder with an empty password and no progress
            // listener; the first failure stops the install, and the copied folder is kept.
            if (!RuntimeUtils.unzipFile(zip.getAbsolutePath(), zip.getParent(), "", null)) {
                fail(new IllegalStateException("core library unzip failed: " + name));
                return;
            }
            // The zip is deleted after extraction so that only the unpacked libraries remain; the
            // result of the delete is ignored.
            zip.delete();
        }
        done = true;
        handler.post(new InstallNotifier(this, 1));
    }

    /**
     * Sets done and posts the failure to the listener on the main thread; callers return right
     * after calling it.
     */
    public final void fail(final Throwable throwable) {
        done = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInstallFailure(throwable);
            }
        });
    }
}
