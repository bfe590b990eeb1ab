/*
 * Runs one install step by step on the executor thread and posts every notice through handler:
 * start first, then progress from the unzip, then exactly one success or failure. It is its own
 * ProgressListener, so the unzip reports progress, errors and cancellation back into this object.
 * Cancellation is the running thread's interrupt flag, and a cancelled install posts no final
 * notice.
 */
package app.runtime;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.cocos.game.CocosGamePackageManager;

import java.io.File;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Installs one downloaded game package on the executor: the package (a zip, .cpk or .ssp) is
 * unzipped into a staging folder under the temp dir and then moved to the content path
 * files/app/&lt;id&gt;/&lt;version&gt;, and detail.json records the installed version. In merge mode
 * (a subpackage) the files go into the subpackage root of the installed content and detail.json
 * stays. Without extract mode the package file itself is copied into the content path and named in
 * detail.json as rt_package_binary_name. Every result is posted to the listener on the handler.
 */
public final class PackageInstallTask implements Runnable, ProgressListener {
    public final Handler handler;
    /**
     * Both maps are keyed by gameId and are cleared on the handler thread when the install ends,
     * unless it was cancelled.
     */
    public final WeakHashMap futures;
    public final WeakHashMap tasks;
    public final Bundle pack;
    public final CocosGamePackageManager.PackageInstallListener listener;
    public final File tempDir;
    public final String gameId;
    public boolean finished = false;
    /**
     * The last error reported by the unzip; it is used as the failure cause only when the install
     * was not cancelled.
     */
    public Exception error;

    public PackageInstallTask(Handler handler, WeakHashMap futures, WeakHashMap tasks, Bundle pack,
                              CocosGamePackageManager.PackageInstallListener listener, File tempDir) {
        this.handler = handler;
        this.futures = futures;
        this.tasks = tasks;
        this.pack = pack;
        this.listener = listener;
        this.tempDir = tempDir;
        // Defaults to the empty string, which makes the staging folder install_ with no id after
        // it.
        this.gameId = pack.getString("rt_package_game_id", "");
    }

    @Override
    public final void run() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInstallStart();
            }
        });
        String packagePath = pack.getString("rt_package_path");
        String contentPath = pack.getString("rt_package_content_path");
        // A missing path, or a path that is not a file, fails before anything on disk is touched.
        if (TextUtils.isEmpty(packagePath) || !new File(packagePath).isFile()) {
            finish(new IllegalArgumentException("invalid parameter KEY_PACKAGE_PATH"));
            return;
        }
        boolean merge = pack.getBoolean("rt_package_merge", false);
        String binaryName = null;
        // Extract mode is the default when the key is absent.
        if (pack.getBoolean("rt_package_is_extract_mode", true)) {
            // In merge mode the target is inside the existing content, under the subpackage root;
            // otherwise it is a staging folder such as tempDir/install_123 for game id 123.
            File target = merge ? new File(contentPath, pack.getString("rt_package_subpackage_root"))
                    : new File(tempDir, "install_" + gameId);
            if (!merge) {
                // Stale staging from an earlier attempt is removed; in merge mode nothing is
                // removed, so the installed content stays.
                RuntimeUtils.deletePath(target.getAbsolutePath());
            }
            String password = pack.getString("rt_package_password", "");
            // Passing this lets the unzip call onProgress and onError and poll isCanceled between
            // entries.
            if (!RuntimeUtils.unzipFile(packagePath, target.getAbsolutePath(), password, this)) {
                if (!merge) {
                    RuntimeUtils.deletePath(target.getAbsolutePath());
                }
                // The cause is chosen in this order: an interrupt first, then the recorded unzip
                // error, then a generic failure.
                finish(isCanceled() ? new InterruptedException("installation cancelled")
                        : error != null ? error : new Exception("game package unzip failure"));
                return;
            }
            if (!merge) {
                // The old content is cleared before the move, so no file from the previous version
                // is left behind.
                RuntimeUtils.clearDirectory(contentPath);
                // Rename is tried first; if it fails, the fallback copies and then deletes the
                // staging folder, and both must succeed.
                if (!target.renameTo(new File(contentPath))
                        && !(RuntimeUtils.copyPath(target.getAbsolutePath(), contentPath) && RuntimeUtils.deleteRecursive(target))) {
                    finish(new Exception("move " + target + " to " + contentPath + " failed"));
                    return;
                }
            }
        } else {
            // Without extraction, the package keeps its own file name inside the content path, and
            // detail.json records that name.
            binaryName = new File(packagePath).getName();
            if (!RuntimeUtils.copyPath(packagePath, new File(contentPath, binaryName).getAbsolutePath())) {
                finish(new Exception("copy " + packagePath + " to " + contentPath + " failed"));
                return;
            }
        }
        // Merge mode leaves the installed detail.json as it is, so the recorded version and game
        // id do not change.
        if (!merge) {
            JSONObject detail = new JSONObject();
            try {
                // An absent version is written as the empty string.
                detail.put("rt_package_version", pack.getString("rt_package_version", ""));
                detail.put("rt_package_game_id", gameId);
                if (pack.getString("rt_package_extra") != null) {
                    detail.put("rt_package_extra", pack.getString("rt_package_extra"));
                }
                if (binaryName != null) {
                    detail.put("rt_package_binary_name", binaryName);
                }
            } catch (JSONException e) {
                finish(e);
                return;
            }
            // The detail path comes from the bundle; a write failure fails the install even though
            // the content has already been moved in.
            if (!RuntimeUtils.writeStringToFile(new File(pack.getString("rt_package_detail_path")), detail.toString())) {
                finish(new Exception("detail.json write failure"));
                return;
            }
        }
        // The package file is deleted only when the caller asks, and only after every earlier step
        // has succeeded.
        if (pack.getBoolean("rt_package_delete_cpk", false)) {
            RuntimeUtils.deletePath(packagePath);
        }
        finish(null);
    }

    /**
     * Posts the end of the install: success when throwable is null, otherwise the failure. The
     * task leaves the manager's maps first.
     */
    public final void finish(final Throwable throwable) {
        // Set even for a cancelled install, so callers can see the task is over.
        finished = true;
        // A cancelled install has been reported by cancelPackageRequest already.
        if (isCanceled()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The maps are cleared on the handler thread before the listener runs, so a
                // listener that starts the same game again finds no stale entries.
                futures.remove(gameId);
                tasks.remove(gameId);
                if (throwable == null) {
                    listener.onInstallSuccess();
                } else {
                    listener.onInstallFailure(throwable);
                }
            }
        });
    }

    @Override
    public final boolean isCanceled() {
        // isInterrupted does not clear the flag, so every later check in run and finish also sees
        // the cancellation.
        return Thread.currentThread().isInterrupted();
    }

    @Override
    public final void onCanceled() {
    }

    @Override
    public final void onProgress(final float progress) {
        // Each progress step posts its own runnable, so the listener receives the values in order
        // on the handler thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInstallProgress(progress);
            }
        });
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onError(Exception e) {
        // Only the last error is kept; the unzip's false return is what ends the install.
        error = e;
    }
}
