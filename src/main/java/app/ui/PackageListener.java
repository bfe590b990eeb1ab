package app.ui;

import android.text.TextUtils;

import global.sud.hellopink.MainActivity;

import engine.LoadTask;
import engine.PackageManagerService;
import events.ItemClickHandler;
import packages.PackageListCallback;
import packages.PackageManagerAccess;
import tech.sud.gip.asr.base.ToastMessage;
import toast.ToastHelper;
import toast.ToastQueue;

/**
 * Receives package events from the runtime for the main screen.
 */
public final class PackageListener implements PackageEventListener {
    public final MainActivity activity;

    public PackageListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onPackagesListed(LoadTask loadTask) {
        int i = MainActivity.DEFAULT_VALUE;
        MainActivity mainActivity = this.activity;
        // The service is looked up by name and must be a PackageManagerAccess; otherwise the cast
        // throws.
        PackageManagerService packageManagerService = (PackageManagerService) loadTask.getService("rt_manager_game_package");
        ItemClickHandler itemClickHandler = new ItemClickHandler(23, mainActivity);
        PackageManagerAccess packageManagerAccess = (PackageManagerAccess) packageManagerService;
        packageManagerAccess.manager.listPackage(new PackageListCallback(itemClickHandler));
    }

    @Override
    public void showToast(String str) {
        // Null and empty messages return here, so the fallback texts below are never used.
        if (TextUtils.isEmpty(str)) {
            return;
        }
        ToastHelper toastHelper = ToastHelper.INSTANCE;
        if (str == null) {
            str = "toast null";
        } else if (str.length() == 0) {
            str = "toast nothing";
        }
        ToastQueue.enqueue(new ToastMessage(str));
    }
}
