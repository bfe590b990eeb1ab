/*
 * Deletes one package directory on a background thread and reports the outcome back through
 * handler as a PackageRemoveRunnable carrying a code. The finished flag is set before each post,
 * so the flag already reads true when the posted runnable runs. The futures and tasks maps and the
 * listener are never touched by run(); they travel with this task to the runnable it posts.
 */
package app.runtime;

import android.os.Handler;

import com.cocos.game.CocosGamePackageManager;

import java.io.File;
import java.util.WeakHashMap;

/**
 * Removes one installed game package, the folder files/app/&lt;id&gt;, on the executor. The folder
 * is first moved into the temp dir, so the package is gone at once even while its files are
 * still being deleted. Posts PackageRemoveRunnable 0 (removed), 1 (failed) or 2 (not installed).
 */
public final class PackageRemoveTask implements Runnable {
    public final Handler handler;
    public final WeakHashMap futures;
    public final WeakHashMap tasks;
    public final String packageName;
    public final File packageDir;
    public final CocosGamePackageManager.PackageRemoveListener listener;
    public final File tempDir;
    public boolean finished = false;

    public PackageRemoveTask(Handler handler, WeakHashMap futures, WeakHashMap tasks, String packageName,
                             File packageDir, CocosGamePackageManager.PackageRemoveListener listener, File tempDir) {
        this.handler = handler;
        this.futures = futures;
        this.tasks = tasks;
        this.packageName = packageName;
        this.packageDir = packageDir;
        this.listener = listener;
        this.tempDir = tempDir;
    }

    @Override
    public final void run() {
        File dir = this.packageDir;
        if (!dir.exists()) {
            finished = true;
            handler.post(new PackageRemoveRunnable(this, 2));
            return;
        }
        // System.nanoTime in the name keeps repeated removals of the same package apart in the
        // temp dir. If the rename fails, for example across file systems, the original folder is
        // deleted in place instead.
        File trash = new File(tempDir, "remove_" + packageName + "_" + System.nanoTime());
        if (dir.renameTo(trash)) {
            dir = trash;
        }
        boolean removed = RuntimeUtils.deleteRecursive(dir);
        finished = true;
        handler.post(new PackageRemoveRunnable(this, removed ? 0 : 1));
    }
}
