/*
 * Implements the game handle by building a GameSystemJNI, wiring each host module to it, and
 * delegating lifecycle calls and listener setters to those modules. The constructor creates the
 * game view, wraps it in a full-size CocosRelativeLayout that getGameView hands out, and creates
 * the helper objects, several of them without keeping a reference here. setGameStartOptions stores
 * the app id and option bundle and initializes local storage, which start later creates. pause
 * sets lifecycle.paused and start clears it.
 */
package com.cocos.game;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.lang.ref.WeakReference;

public abstract class CocosGameHandleBase implements CocosGameHandleV2 {
    public final GameActivity2 gameView;
    public final CocosRelativeLayout rootLayout;
    public final GameSystemJNI gameSystem;
    public final GameAudioSession audioSession;
    public final GameRuntimeState lifecycle;
    public final ClipboardJNI clipboardHost;
    public final LocalStorageQuery storageHost;
    public final SubpackageModule subpackageHost;
    public final CustomCommandDispatcher customCommandHost;
    public final PermissionJNI permissionHost;
    public final NetworkStatusMonitor permissionStateHost;
    public final ScreenCaptureModule screenHost;
    public final SystemPermissionJNI systemPermissionHost;

    public CocosGameHandleBase(Context context, Bundle options) {
        this.gameSystem = new GameSystemJNI(context, options);
        int viewType = options.getInt("rt_game_view_type");
        GameActivity2 activity = new GameActivity2(context,this, this.gameSystem, viewType);
        this.gameView = activity;
        // gameSystem reaches the activity through a weak reference; the gameView field here is the
        // strong one.
        gameSystem.weakSelf = new WeakReference<>(activity);

        activity.view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        CocosRelativeLayout layout = new CocosRelativeLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The game view becomes the layout's child. VConsoleModule and SoftKeyboardController
        // below receive the same layout, and getGameView returns the layout rather than the bare
        // view.
        layout.addView(activity.view);
        this.rootLayout = layout;

        new AssetJNI(gameSystem);
        lifecycle = new GameRuntimeState(gameSystem);
        clipboardHost = new ClipboardJNI(gameSystem);
        new MemoryJNI(gameSystem);
        new VConsoleModule(gameSystem, layout);
        subpackageHost = new SubpackageModule(gameSystem);
        new BatteryState(gameSystem);
        new NativeGameBridge(this, gameSystem);
        storageHost = new LocalStorageQuery(gameSystem);
        customCommandHost = new CustomCommandDispatcher(gameSystem);
        permissionHost = new PermissionJNI(gameSystem);
        screenHost = new ScreenCaptureModule(gameSystem);
        new SoftKeyboardController(gameSystem, layout);
        permissionStateHost = new NetworkStatusMonitor(gameSystem);
        systemPermissionHost = new SystemPermissionJNI(gameSystem);
        // The audio session is built after lifecycle because it takes lifecycle's focus listener
        // and interruption host.
        audioSession = new GameAudioSession(gameSystem, lifecycle.focusListener, lifecycle.interruptionHost);
        new OrientationModule(context, gameSystem);
    }

    @Override
    public void create() {
        this.gameSystem.create();
        // The view is switched to visible after gameSystem.create() returns.
        this.gameView.view.setVisibility(View.VISIBLE);
    }

    @Override
    public void destroy() {
        this.gameSystem.destroy();
    }

    @Override
    public CocosGameAudioSession getGameAudioSession() {
        return this.audioSession;
    }

    @Override
    public int getGameState() {
        return this.gameSystem.getGameState();
    }

    @Override
    public View getGameView() {
        return this.rootLayout;
    }

    @Override
    public CocosGameMediaPlayerHandle getMediaPlayerHandle(long handle) {
        return this.gameSystem.getMediaPlayerHandle(handle);
    }

    @Override
    public void pause() {
        this.gameSystem.pause();
        // paused is set after the native pause call; start resets it to false, while play leaves
        // it unchanged.
        this.lifecycle.paused = true;
    }

    @Override
    public void play() {
        this.gameSystem.play();
    }

    @Override
    public void runScript(String script, GameRunScriptListener listener) {
        // A non-null return is treated as an error: the listener gets onFailure at once, with the
        // message wrapped in a Throwable, so listener must be non-null in that case.
        String error = this.customCommandHost.NativeOnRunScript(this.gameSystem.getJNIPtr(), script, listener);
        if (error != null) {
            listener.onFailure(new Throwable(error));
        }
    }

    @Override
    public void setCustomCommandListener(CustomCommandListener listener) {
        this.customCommandHost.commandListener = listener;
    }

    @Override
    public void setGameDrawFrameListener(GameDrawFrameListener listener) {
        // the render callback is only changed while the owning handle is still referenced
        if (listener == null) {
            // A null listener clears the render callback.
            if (this.gameView.listenerRef.get() != null) {
                this.gameView.viewJni.setRenderCallback(null);
            }
        }
        else {
            // Otherwise the listener is wrapped in a DrawFrameListenerAdapter to fit the
            // RenderCallback type; the adapter is built even when it is not installed.
            DrawFrameListenerAdapter adapter = new DrawFrameListenerAdapter(listener);
            if (this.gameView.listenerRef.get() != null) {
                this.gameView.viewJni.setRenderCallback(adapter);
            }
        }
    }

    @Override
    public void setGameFatalErrorListener(GameFatalErrorListener listener) {
        this.gameSystem.setFatalErrorListener(listener);
    }

    @Override
    public void setGameLoadSubpackageListener(GameLoadSubpackageListener listener) {
        this.subpackageHost.loadListener = listener;
    }

    @Override
    public void setGameQueryClipboardListener(GameQueryClipboardListener listener) {
        this.clipboardHost.queryListener = listener;
    }

    @Override
    public void setGameQueryExitListener(GameQueryExitListener listener) {
        this.gameSystem.setGameQueryExitListener(listener);
    }

    @Override
    public void setGameQueryPermissionListener(GameQueryPermissionListener listener) {
        this.permissionHost.queryListener = listener;
    }

    @Override
    public void setGameQuerySystemPermissionListener(GameQuerySystemPermissionListener listener) {
        // One system permission listener is shared by three modules, so setting it replaces the
        // listener in all of them.
        systemPermissionHost.permissionListener = listener;
        permissionStateHost.querySystemPermissionListener = listener;
        screenHost.permissionListener = listener;
    }

    @Override
    public void setGameScreenStateChangeListener(GameScreenStateChangeListener listener) {
        this.screenHost.screenStateListener = listener;
    }

    @Override
    public boolean setGameStartOptions(String appId, Bundle options) {
        // appId and options are stored before any check, so they stay set even when this method
        // returns false.
        this.gameSystem.appId = appId;
        this.gameSystem.optionBundle = options;
        String coreAssetsPath = options.getString("rt_core_assets_path");
        // A null core assets path passes, and a path starting with rt-assets:/ skips the file
        // check; any other path must be non-empty and exist, so a missing "/data/x" returns false.
        if (coreAssetsPath != null && !coreAssetsPath.startsWith("rt-assets:/")
                && (TextUtils.isEmpty(coreAssetsPath) || !new File(coreAssetsPath).exists())) {
            String msg = "core assets path not exist " + coreAssetsPath;
            CocosRuntimeLogJNI.Log(5, "rt_game_system_java", msg);
            Log.e("rt_game_system_java", msg);
            return false;
        }

        // The local storage limit defaults to 10 when the key is absent, while the storage path
        // itself is required.
        int limit = options.getInt("rt_game_start_opt_limit_local_storage", 10);
        String storageFile = options.getString("rt_user_game_local_storage_path");
        if (storageFile == null) {
            String msg = "file path is null";
            CocosRuntimeLogJNI.Log(5, "rt_game_system_java", msg);
            Log.e("rt_game_system_java", msg);
            return false;
        }
        LocalStorageQuery storageQuery = this.storageHost;
        // Storage is initialized before the temp and data directories are checked, so a false
        // result from those checks still leaves storage initialized.
        storageQuery.storage.init(gameSystem.context, storageFile, limit);
        String tempPath = options.getString("rt_user_game_temp_path");
        // Both directory checks reject null, empty and nonexistent paths, logging each rejection
        // at level 5 and to logcat.
        if (TextUtils.isEmpty(tempPath) || !new File(tempPath).exists()) {
            String msg = "directory not exist " + tempPath;
            CocosRuntimeLogJNI.Log(5, "rt_game_system_java", msg);
            Log.e("rt_game_system_java", msg);
            return false;
        }
        String dataPath = options.getString("rt_user_game_data_path");
        if (TextUtils.isEmpty(dataPath) || !new File(dataPath).exists()) {
            String msg = "directory not exist " + dataPath;
            CocosRuntimeLogJNI.Log(5, "rt_game_system_java", msg);
            Log.e("rt_game_system_java", msg);
            return false;
        }
        return true;
    }

    @Override
    public void setGameStateListener(GameStateChangeListener listener) {
        this.gameSystem.addGameStateChangeListener(listener);
    }

    @Override
    public void setMediaPlayerCreatedListener(MediaPlayerCreatedListener listener) {
        this.gameSystem.setMediaPlayerCreatedListener(listener);
    }

    @Override
    public void start(String jsPath) {
        try {
            // A SQLiteException from creating storage is only logged as a warning, and the game
            // starts regardless.
            this.storageHost.storage.create();
        }catch (SQLiteException error) {
            String message = error.getMessage();
            CocosRuntimeLogJNI.Log(4, "rt_game_system_java", message);
            Log.w("rt_game_system_java", message);
        }
        this.gameSystem.start(jsPath);
        this.lifecycle.paused = false;
    }

    @Override
    public void stop(String reason) {
        this.gameSystem.stop(reason);
    }

}
