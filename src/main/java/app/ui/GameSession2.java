/*
 * Takes one game handle through launch, preparation and teardown for a GameActivity. launch builds
 * the start options. If no handle exists it asks runtime for one without waiting; otherwise it
 * calls prepareGame directly. prepareGame attaches the listeners, registers the host view model
 * with its command handler, creates the game and publishes its view. destroyGame and quit2 tear
 * the game down; quit2 also drops the handle, so the next launch makes a new one.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import app.playback.ComponentHolder;
import global.sud.hellopink.GameActivity;
import handlers.ActivityResultHandler;
import runtime.RuntimeCommandHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class GameSession2 {

    public final Activity activity;
    public final ActivityResultHandler hostCallback;

    public GameInfo currentGame;
    /**
     * Set only by quit2 and cleared by launch; it lets destroyGame destroy the handle even when no
     * game is current.
     */
    public boolean quitRequested = false;
    public GameInfo pendingGame;
    public GameInfo lastGame;

    public engine.GameHandle game;
    public engine.GameResult runtime;
    public Bundle gameOptions;

    public GameSession2(GameActivity activity, ActivityResultHandler hostCallback) {
        this.activity = activity;
        this.hostCallback = hostCallback;
        this.created = false;
    }

    public boolean created;

    /**
     * launch does nothing unless this is 0, and nothing in this class changes it.
     */
    public int state = 0;

    public boolean starting = false;

    public boolean loaded = false;

    public final RuntimeHolder onGameStart = new RuntimeHolder(this);
    public final RuntimeHolder onGameQuit = new RuntimeHolder(this);
    public final RuntimeHolder onGameReady = new RuntimeHolder(this);
    public final RuntimeHolder onGameEvent = new RuntimeHolder(this);
    public final RuntimeHolder onGameExit = new RuntimeHolder(this);

    /**
     * Needs game to be non-null; every listener and the start options are attached before create()
     * is called.
     */
    public final void prepareGame(GameInfo info, Bundle options) {
        game.setScreenStateListener(new RuntimeHolder(this));

        game.setCallback(new GameStateListener(this));
        game.setGameStartOptions(info.packageName, options);
        game.setCustomCommandListener(new StateCallbackForwarder(this));
        // The holders above are the game's first-frame, exit, subpackage, clipboard and
        // fatal-error listeners.
        game.setDrawFrameListener(onGameStart);
        game.setExitListener(onGameQuit);
        game.setLoadSubpackageListener(onGameReady);
        game.setQueryClipboardListener(onGameEvent);
        game.setFatalErrorListener(onGameExit);

        Log.d("running_model", "game prepare");

        // hostCallback's target is used as the GameViewModel. Its command handler is made once and
        // then reused, and each prepare adds one more weak reference to the view model to the
        // handler's listener list.
        ActivityResultHandler callback = hostCallback;
        if (callback != null) {
            String appId = info.packageName;
            String rtInfo = info.version;
            Log.d("h6.p0", "onPreCreateHandle");
            GameViewModel vm = (GameViewModel) callback.target;

            if (vm.commandHandler == null) {
                vm.commandHandler = new RuntimeCommandHandler(vm.activity, vm.container);
            }
            RuntimeCommandHandler rc = vm.commandHandler;

            // The handler's gameId receives the package name and its userId receives the game
            // version.
            rc.gameId = appId;
            rc.userId = rtInfo;
            ((ArrayList) rc.listeners).add(new WeakReference(vm));
        }

        game.create();

        // After create, the game view is wrapped and posted to the view model's state. Both
        // permission listeners come from the command handler held in gameSession.second.
        if (callback != null) {
            View gameView = game.getGameView();

            engine.GameHandle gme = game;
            ViewWrapper wrapper = new ViewWrapper();
            wrapper.view = gameView;

            GameViewModel vm = (GameViewModel) callback.target;
            vm.state.setValue(wrapper);

            RuntimeCommandHandler rc = (RuntimeCommandHandler) vm.gameSession.second;

            gme.setQueryPermissionListener((ActivityResultHandler) rc.activity);
            gme.setQuerySystemPermissionListener((ComponentHolder) rc.pendingSaves);
        }
    }

    /**
     * Ignored unless state is 0; it clears pendingGame and quitRequested and records gameInfo as
     * current before any handle exists.
     */
    public final void launch(GameInfo gameInfo, Bundle launchOptions) {
        if (this.state != 0) {
            return;
        }

        starting = true;
        pendingGame = null;
        currentGame = gameInfo;
        quitRequested = false;

        // The new options always carry the version, pixel ratio 1, the custom asset search path,
        // the JS entry and the console turned on. Each listed key found in launchOptions is copied
        // over afterwards, so a caller's console flag of false overrides the default true.
        Bundle options = new Bundle();
        options.putString("rt_game_start_opt_game_version", gameInfo.version);
        options.putInt("rt_game_start_opt_pixel_ratio", 1);
        options.putString("rt_game_start_opt_custom_search_path", "rt-assets:/");
        options.putString("rt_game_start_opt_custom_js_entry", "rt-assets:/custom.js");
        options.putBoolean("rt_game_debug_option_enable_v_console", true);
        if (launchOptions.containsKey("rt_package_content_path")) {
            options.putString("rt_package_content_path", launchOptions.getString("rt_package_content_path"));
        }

        if (launchOptions.containsKey("rt_package_detail_path")) {
            options.putString("rt_package_detail_path", launchOptions.getString("rt_package_detail_path"));
        }

        if (launchOptions.containsKey("rt_game_start_opt_launch_options")) {
            options.putString("rt_game_start_opt_launch_options", launchOptions.getString("rt_game_start_opt_launch_options"));
        }

        if (launchOptions.containsKey("rt_game_debug_option_enable_fps")) {
            options.putBoolean("rt_game_debug_option_enable_fps", launchOptions.getBoolean("rt_game_debug_option_enable_fps"));
        }

        if (launchOptions.containsKey("rt_game_debug_option_enable_v_console")) {
            options.putBoolean("rt_game_debug_option_enable_v_console", launchOptions.getBoolean("rt_game_debug_option_enable_v_console"));
        }

        if (launchOptions.containsKey("rt_game_debug_option_enable_debugger")) {
            options.putBoolean("rt_game_debug_option_enable_debugger", launchOptions.getBoolean("rt_game_debug_option_enable_debugger"));
        }

        if (launchOptions.containsKey("rt_game_debug_option_enable_debugger_port")) {
            options.putInt("rt_game_debug_option_enable_debugger_port", launchOptions.getInt("rt_game_debug_option_enable_debugger_port"));
        }

        if (launchOptions.containsKey("rt_game_debug_option_enable_debugger_waiting")) {
            options.putBoolean("rt_game_debug_option_enable_debugger_waiting", launchOptions.getBoolean("rt_game_debug_option_enable_debugger_waiting"));
        }

        if (launchOptions.containsKey("rt_runtime_enable_third_script")) {
            options.putBoolean("rt_runtime_enable_third_script", launchOptions.getBoolean("rt_runtime_enable_third_script"));
        }

        if (launchOptions.containsKey("rt_runtime_enable_timing_log")) {
            options.putBoolean("rt_runtime_enable_timing_log", launchOptions.getBoolean("rt_runtime_enable_timing_log"));
        }

        if (launchOptions.containsKey("rt_game_start_opt_render_thread_mode")) {
            options.putInt("rt_game_start_opt_render_thread_mode", launchOptions.getInt("rt_game_start_opt_render_thread_mode"));
        }

        // With no handle, one is created without waiting, through a callback built with 12 that
        // carries this session, gameInfo and options. The view type defaults to 1 when
        // launchOptions lacks it, and the HTTP cache goes to an "http" folder under the activity's
        // cache directory with a limit of 200.
        if (game == null) {
            String userId = GameEnv.getInstance().getUserId();
            Bundle arg = new Bundle();
            arg.putInt("rt_game_view_type", launchOptions.getInt("rt_game_view_type", 1));
            arg.putString("rt_game_user_id", userId);
            arg.putInt("rt_game_http_cache_limit_storage", 200);

            File cacheDir = new File(this.activity.getCacheDir(), "http");
            String absolutePath = cacheDir.getAbsolutePath();
            arg.putString("rt_game_http_cache_path", absolutePath);

            engine.GameResult rt = runtime;

            Activity appContext = this.activity;

            callbacks.Callback cb = new callbacks.Callback(GameSession2.this, gameInfo, options, 12, false);
            rt.createGameHandle(appContext, arg, GameEnv.getInstance().session, cb);
        } else {
            // An existing handle is reused and prepared at once.
            this.prepareGame(gameInfo, options);
        }
    }

    /**
     * The handle is destroyed only if one exists and either a quit was requested or a game is
     * current. A second call without a quit does nothing, because currentGame is already null. The
     * handle itself is kept, so callers that want a new one must set game to null themselves.
     */
    public final void destroyGame() {
        pendingGame = null;
        if (game != null && (quitRequested || currentGame != null)) {
            Log.d("running_model", "destroy game");
            game.destroy();
        }
        currentGame = null;
    }

    /**
     * quitRequested is set first, so destroyGame destroys the handle even when no game is current.
     * game is then cleared, so the next launch creates a new handle.
     */
    public final void quit2() {
        Log.v("running_model", "quit()");
        quitRequested = true;
        destroyGame();
        game = null;
    }
}
