/*
 * Scans a directory on a background thread and collects package info for each subfolder, asking
 * the package manager by folder name. Results, or an interruption, are posted back through the
 * given handler.
 */
package app.runtime;

import android.os.Bundle;
import android.os.Handler;

import com.cocos.game.CocosGamePackageManager;

import java.io.File;
import java.util.HashSet;
import java.util.WeakHashMap;

import app.core.PackageListFailTask;

public final class PackageListTask
implements Runnable {

    public final File directory;
    public final PackageManagerImpl manager;
    public final Handler handler;
    public final WeakHashMap pendingRequests;
    public final WeakHashMap activeRequests;
    public final String requestKey;
    public final CocosGamePackageManager.PackageListListener callback;
    /**
     * Set to true on the first line of run, so it is true once the task has started.
     */
    public boolean running = false;

    public PackageListTask(PackageManagerImpl packageManager, Handler handler, WeakHashMap pendingRequests, WeakHashMap activeRequests, String requestKey, File directory, CocosGamePackageManager.PackageListListener callback) {
        this.manager = packageManager;
        this.handler = handler;
        this.pendingRequests = pendingRequests;
        this.activeRequests = activeRequests;
        this.requestKey = requestKey;
        this.directory = directory;
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.running = true;
        File file = this.directory;
        file.getAbsolutePath();
        HashSet hashSet = new HashSet();
        // A missing path or a plain file produces an empty result rather than a failure.
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File file2 : files) {
                    // The interrupt flag is checked once per entry, so a cancelled task stops
                    // between entries and posts code 3 instead of a result.
                    if (Thread.currentThread().isInterrupted()) {
                        this.handler.post(new PackageListFailTask(3, this));
                        return;
                    }
                    // Only subdirectories count, and a folder for which getPackageInfo returns
                    // null is skipped.
                    if (!file2.isDirectory()) continue;
                    String string = file2.getName();
                    Bundle packageInfo = this.manager.getPackageInfo(string);
                    if (packageInfo == null) continue;
                    hashSet.add(packageInfo);
                }
            }
        }
        // The array is filled from a HashSet, so its order does not follow the directory listing
        // order.
        Bundle[] bundles = new Bundle[hashSet.size()];
        hashSet.toArray(bundles);
        this.handler.post(new PluginFailureTask(5, this, bundles));
    }
}
