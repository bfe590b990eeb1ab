/*
 * Reacts to runtime events for the main screen. When the runtime is ready, it fetches the package
 * manager and lists the installed game packages, handing the results to a callback on
 * MainActivity. On an error, it shows the message as a short toast.
 */
package app.ui;

import android.text.TextUtils;

import global.sud.hellopink.MainActivity;

import com.blankj.utilcode.util.ToastUtils;

import engine.GameResult;
import game.bridge.PackageListListener;
import game.bridge.PackageManagerHolder;
import media.picker.DownloadCallback;

public final class PackageListener implements PackageEventListener {
    public final MainActivity activity;

    public PackageListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onRuntimeReady(GameResult loadTask) {
        MainActivity mainActivity = this.activity;
        // The manager is looked up by name and must be a PackageManagerHolder; otherwise the cast
        // throws.
        Object packageManagerService = loadTask.getManager("rt_manager_game_package");
        // The callback is built with the activity so the listed packages reach it.
        DownloadCallback itemClickHandler = new DownloadCallback(23, mainActivity);
        PackageManagerHolder packageManagerAccess = (PackageManagerHolder) packageManagerService;
        packageManagerAccess.packageManager.listPackage(new PackageListListener(itemClickHandler));
    }

    @Override
    public void onRuntimeError(String str) {
        // Null and empty error messages show no toast.
        if (TextUtils.isEmpty(str)) {
            return;
        }
        if (str == null) {
            str = "toast null";
        } else if (str.length() == 0) {
            str = "toast nothing";
        }
        ToastUtils.showShort(str);
    }
}
