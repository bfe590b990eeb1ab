/*
 * Core-load callback whose behaviour is chosen by kind, with the payload cast to the matching
 * type. Kind 0 resumes a package load through the CoreLoadListener's manager after either outcome.
 * Kind 1 stores the core handle in GameEnv and restarts the ModelLoader's installers from the
 * first one. Other kinds start or fail a PluginExtractTask. As a Runnable, it asks
 * TaskScheduler.runtime to load the core with itself as the callback.
 */
package sud.packagemanager;

import android.util.Log;

import com.cocos.game.CocosGameCoreHandle;

import app.ui.CompositeCallback;
import app.ui.FinishFlag;
import app.ui.GameEnv;
import app.ui.InstallCallback;
import app.ui.ModelLoader;
import app.util.AppUtils;

import gameruntime.CoreLoadCallback;

import core.CoreHandle;

import plugin.PluginExtractTask;

import scheduler.TaskScheduler;

import java.util.ArrayList;

import tech.sud.logger.LogUtils;

// kind 决定 payload 类型: 0=CoreLoadListener, 1=ModelLoader, 其他=CompositeCallback。
public final class PackageLoadCallback implements CoreLoadCallback, Runnable {
    public final int kind;
    public final Object payload;

    public PackageLoadCallback(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /** Loads the runtime's core, with this as the callback (CompositeCallback's other kinds). */
    @Override
    public final void run() {
        TaskScheduler.runtime.loadCore(this);
    }

    @Override
    public final void onCoreLoaded(CoreHandle handle) {
        switch (this.kind) {
            case 0:
                CoreLoadListener listener = (CoreLoadListener) this.payload;
                // Makes the same call as onFailure for kind 0, so a package load continues whether
                // or not the core loaded.
                listener.manager.loadPackage(listener.code, listener.gameId, listener.packageVersion, listener.callback);
                return;
            case 1:
                Log.d("loading_model", "loadCore success version: " + ((CocosGameCoreHandle) handle.handle).getCoreVersion());
                GameEnv.getInstance().session = handle;

                ModelLoader modelLoader = (ModelLoader) this.payload;
                ArrayList loaders = modelLoader.loaders;
                FinishFlag finishFlag = modelLoader.finishFlag;
                // Clears the loading flag, cancels the installer at currentIndex if that index is
                // in range, then resets to the first installer and starts it with the loader's
                // game info and extras.
                if (finishFlag != null) {
                    finishFlag.loading.set(false);
                }
                if (modelLoader.currentIndex < loaders.size()) {
                    ((InstallCallback) loaders.get(modelLoader.currentIndex)).cancel();
                }
                modelLoader.currentIndex = 0;
                ((InstallCallback) loaders.get(0)).start(modelLoader.gameInfo, modelLoader.extras);
                return;
            default:
                LogUtils.file("CocosRealSudGameCoreManager", "cocos static core loadCore success");
                CompositeCallback composite = (CompositeCallback) this.payload;
                ((PluginExtractTask) composite.target).start(AppUtils.getSupportedAbi());
                return;
        }
    }

    @Override
    public final void onFailure(Throwable th) {
        switch (this.kind) {
            case 0:
                LogUtils.file("CocosRealSudGamePackageManager", "cocos static core loadCore fail:" + th);
                CoreLoadListener listener = (CoreLoadListener) this.payload;
                listener.manager.loadPackage(listener.code, listener.gameId, listener.packageVersion, listener.callback);
                return;
            case 1:
                // Kind 1 only logs a failure; the ModelLoader is not restarted.
                Log.d("loading_model", "loadCore failure: " + th.toString());
                return;
            default:
                LogUtils.file("CocosRealSudGameCoreManager", "cocos static core loadCore fail:" + th);
                ((PluginExtractTask) ((CompositeCallback) this.payload).target).fail("loadCore error:" + th);
                return;
        }
    }
}
