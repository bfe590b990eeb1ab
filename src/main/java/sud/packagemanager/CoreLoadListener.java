/*
 * Holds the arguments of a pending package load until the runtime answers. Once the runtime is
 * available it asks it to load the core through a kind-0 PackageLoadCallback, which then calls
 * manager.loadPackage. If the runtime fails, it calls loadPackage directly, so the package load
 * goes ahead either way.
 */
package sud.packagemanager;

import scheduler.TaskScheduler;

import gamepackage.LoadCallback;

import engine.GameResult;
import engine.RuntimeLoadCallback;

/**
 * 成功时加载 Cocos 核心，随后检查游戏包是否已安装；失败时直接检查。
 */
public final class CoreLoadListener implements RuntimeLoadCallback {
    public final CocosPackageManager manager;
    public final int code;
    public final long gameId;
    public final String packageVersion;
    public final LoadCallback callback;

    public CoreLoadListener(CocosPackageManager manager, int resultCode, long gameId, String packageVersion, LoadCallback callback) {
        this.manager = manager;
        this.code = resultCode;
        this.gameId = gameId;
        this.packageVersion = packageVersion;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(GameResult result) {
        String tag = TaskScheduler.tag;
        // Kind 0 makes PackageLoadCallback cast its payload back to this listener, on core success
        // and core failure alike.
        PackageLoadCallback loadCallback = new PackageLoadCallback(0, this);
        result.loadCore(loadCallback);
    }

    @Override
    public final void onFailure(Throwable th) {
        String version = this.packageVersion;
        this.manager.loadPackage(this.code, this.gameId, version, this.callback);
    }
}
