/*
 * Drives loading of a game's runtime parts through a list of installers: a package installer and a
 * plugin installer that share one callback to this loader. startLoading stores the game and
 * extras, then either logs in to obtain the runtime or, if a runtime exists, asks it to load its
 * core. stopLoading cancels the installer at currentIndex and rewinds to 0, or, once the index is
 * past every installer, marks the finish flag as done.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import global.sud.hellopink.GameActivity;

import java.util.ArrayList;

import app.playback.ComponentHolder;
import engine.GameResult;
import handlers.ActivityResultHandler;
import media.picker.DownloadCallback;
import sud.packagemanager.PackageLoadCallback;

public final class ModelLoader {
    public final ArrayList loaders = new ArrayList();
    public final Context context;
    public final DownloadCallback clickHandler;
    /**
     * stopLoading treats any value at or past the list size as finished loading.
     */
    public int currentIndex = 0;
    public GameInfo gameInfo;
    public Bundle extras;
    public FinishFlag finishFlag;
    public GameResult loadTask;

    public ModelLoader(GameActivity gameActivity, DownloadCallback itemClickHandler) {
        ComponentHolder longPressHandler = new ComponentHolder(14, this);
        this.context = gameActivity;
        this.clickHandler = itemClickHandler;
        GameEnv gameEnv = GameEnv.getInstance();
        this.loaders.add(new GamePackageInstaller(gameActivity, gameEnv.runtime, longPressHandler));
        this.loaders.add(new PluginInstaller(gameActivity, gameEnv.runtime, longPressHandler));
    }

    public final void startLoading(GameInfo gameInfo, Bundle extras) {
        Log.v("loading_model", "start loading");
        this.gameInfo = gameInfo;
        this.extras = extras;
        Activity activity = (Activity) this.context;
        GameResult runtime = GameEnv.getInstance().runtime;
        // Without a runtime, login starts with a callback on this loader and loading waits here.
        // The stored game and extras stay set for when that callback continues.
        if (runtime == null) {
            GameEnv.getInstance().login(activity, new ActivityResultHandler(15, this));
            return;
        }
        this.loadTask = runtime;
        runtime.loadCore(new PackageLoadCallback(1, this));
    }

    public final void stopLoading() {
        Log.v("loading_model", "stop loading");
        this.gameInfo = null;
        // With the two installers, index 0 or 1 cancels that installer; index 2 or more means
        // loading is complete.
        int i = this.currentIndex;
        ArrayList arrayList = this.loaders;
        if (i < arrayList.size()) {
            ((InstallCallback) arrayList.get(this.currentIndex)).cancel();
            this.currentIndex = 0;
            Log.d("loading_model", "loading canceled");
            return;
        }
        FinishFlag finishFlag = this.finishFlag;
        if (finishFlag != null) {
            Log.d("loading_model", "loading done");
            finishFlag.loading.set(true);
        }
    }
}
