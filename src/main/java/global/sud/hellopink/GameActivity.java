/*
 * Hosts a running game full screen and ties it to the activity lifecycle. onCreate lays the window
 * out behind the status bar, gives WebView a per-process data directory, and builds a container
 * holding a floating menu overlay. When the GameEnv runtime exists, it wires a GameSession and its
 * callbacks into the GameViewModel and starts the game if the parameters carry a "_game_info"
 * entry. Start, resume, pause and stop are forwarded to the view model's current GameSession2, and
 * onDestroy quits that session and stops model loading. Permission and activity results reach the
 * runtime command handler through the session's callbacks.
 */
package global.sud.hellopink;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import listener.ClickListenerFactory;

import app.ui.GameInfo;
import app.ui.GameLayoutChangeListener;
import app.ui.GameLoader;
import app.ui.GameSession;
import app.ui.GameSession2;
import app.ui.GameViewModel;
import app.ui.FinishFlag;
import app.ui.LayoutChangeWatcher;
import app.ui.LayoutFadeClickListener;
import app.ui.ModelLoader;
import app.ui.ClickHandler;
import app.ui.TaskRecord;
import app.ui.ViewAddObserver;
import app.ui.GameEnv;

import handlers.ActivityResultHandler;

import app.cocos.bridge.SystemPermissionQueryCallback;

import media.picker.DownloadCallback;

import plugin.PluginExtractTask;

import runtime.RuntimeCommandHandler;

import app.playback.ComponentHolder;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class GameActivity extends AppCompatActivity {

    private static final String TAG = "GameActivity";

    /**
     * Launch parameters. They come from the intent extras, or from the saved bundle when there are
     * no extras, and onNewIntent replaces them even with null.
     */
    public Bundle gameParams;

    /**
     * 容器
     */
    public FrameLayout frameLayoutContainer;

    /**
     * Obtained from ViewModelProvider, so the same instance is returned after a configuration
     * change recreates the activity. The lifecycle methods null-check it because it is only set
     * partway through onCreate.
     */
    public GameViewModel gameViewModel;

    /**
     * Display height in pixels, measured once in onCreate; it is -1 when no window manager was
     * available on older platforms.
     */
    public int screenH;

    public View rootView;

    /**
     * 浮在游戏上面的控制shade
     */
    public View floatShade;

    public FinishFlag finishFlag;

    /**
     * Registered as a global layout listener on frameLayoutContainer in onCreate and removed in
     * onDestroy. Without the removal, the view tree would keep holding this activity.
     */
    public final LayoutChangeWatcher layoutChangeWatcher = new LayoutChangeWatcher(this);


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent status bar combined with the LAYOUT_STABLE and LAYOUT_FULLSCREEN flags
        // lets the game content draw underneath the status bar.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(0x00000000);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // A relaunch with no extras falls back to the saved state, which onSaveInstanceState fills
        // under the same "_game_info" key that is checked below.
        gameParams = getIntent().getExtras();
        if (gameParams == null) {
            Log.v("GameActivity", "call savedInstanceState");
            gameParams = savedInstanceState;
        }
        // SHORT_EDGES lets content extend into a display cutout. setDataDirectorySuffix exists
        // only from this API level onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            // GameEnv.cache records which process ids have already set a suffix, so a second
            // onCreate in the same process skips the call. Each process uses its pid as the
            // suffix, so every process gets its own WebView data directory.
            final int myProcId = Process.myPid();
            try {
                if (!GameEnv.cache.containsKey(myProcId)) {
                    GameEnv.cache.put(myProcId, true);
                    WebView.setDataDirectorySuffix(String.valueOf(myProcId));
                }
            } catch (IllegalStateException | IllegalArgumentException e) {
                // setDataDirectorySuffix throws if WebView is already in use in the process or if
                // the suffix is not accepted. Removing the pid lets a later onCreate try again.
                GameEnv.cache.remove(Integer.valueOf(myProcId));
                Log.e(TAG, "call setDataDirectorySuffix " + e);
            }
        }
        // The view tree is parentContainer holding frameLayoutContainer, which holds the overlay
        // inflated without a parent.
        FrameLayout parentContainer = new FrameLayout(this);
        frameLayoutContainer = new FrameLayout(this);
        floatShade = LayoutInflater.from(this).inflate(R.layout.game_overlay_layout, null);
        ImageView menuButton = floatShade.findViewById(R.id.menu_button);
        ImageView closeButton = floatShade.findViewById(R.id.close_button);
        LinearLayout menuLayout = floatShade.findViewById(R.id.menu_container);
        // Every menu entry receives a listener built around menuLayout with its own integer code.
        // Share, copy, console, cancel and the menu button use LayoutFadeClickListener, while
        // restart and debug use ClickHandler.
        menuButton.setOnClickListener(new LayoutFadeClickListener(menuLayout, 1));
        LinearLayout menuShare = floatShade.findViewById(R.id.menu_share);
        LinearLayout menuRestart = floatShade.findViewById(R.id.menu_restart);
        LinearLayout menuCopy = floatShade.findViewById(R.id.menu_copy);
        LinearLayout menuDebug = floatShade.findViewById(R.id.menu_debug);
        LinearLayout menuConsole = floatShade.findViewById(R.id.menu_console);
        Button menuCancel = floatShade.findViewById(R.id.menu_cancel);
        closeButton.setOnClickListener(new ClickListenerFactory(5, this));
        menuShare.setOnClickListener(new LayoutFadeClickListener(menuLayout, 2));
        menuRestart.setOnClickListener(new ClickHandler(this, menuLayout, 0));
        menuCopy.setOnClickListener(new LayoutFadeClickListener(menuLayout, 3));
        menuDebug.setOnClickListener(new ClickHandler(this, menuLayout, 1));
        menuConsole.setOnClickListener(new LayoutFadeClickListener(menuLayout, 4));
        menuCancel.setOnClickListener(new LayoutFadeClickListener(menuLayout, 0));
        frameLayoutContainer.addView(floatShade);
        parentContainer.addView(frameLayoutContainer);
        setContentView(parentContainer);
        // Watches layout changes of the outer container; the inner container is watched by
        // layoutChangeWatcher below.
        parentContainer.addOnLayoutChangeListener(new GameLayoutChangeListener(this, parentContainer));
        gameViewModel = new ViewModelProvider(this).get(GameViewModel.class);
        screenH = _getScreenHeight();
        frameLayoutContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutChangeWatcher);
        // The observer is bound to this activity's lifecycle, so it stops receiving state updates
        // once the activity is destroyed.
        gameViewModel.state.observe(this, new ViewAddObserver(this));
        // All session wiring and the game start happen only when a runtime already exists;
        // otherwise the user just sees a toast.
        if (null != GameEnv.getInstance().runtime) {
            GameViewModel viewModel = gameViewModel;
            Bundle params = gameParams;
            FrameLayout container = frameLayoutContainer;
            try {
                GameEnv.getInstance();
            } catch (Exception e) {
                new GameEnv(getApplicationContext());
            }
            // The view model keeps references to this activity and to the container, which the
            // loaders created below read back through viewModel.activity.
            viewModel.activity = this;
            viewModel.container = container;
            // sessionHandler and sessionTask wrap the session before its fields are filled.
            // session.fifth is taken from the command handler's listeners, and onActivityResult
            // and onRequestPermissionsResult later reach the handler through that field.
            GameSession session = new GameSession();
            ActivityResultHandler sessionHandler = new ActivityResultHandler(18, session);
            session.serializable = null;
            ComponentHolder sessionTask = new ComponentHolder(17, session);
            session.fourth = new DownloadCallback(20, session);
            session.first = this;
            session.third = new PluginExtractTask(this, sessionHandler, 7, false);
            RuntimeCommandHandler commandHandler = new RuntimeCommandHandler(sessionTask, this);
            session.second = commandHandler;
            session.fifth = (DownloadCallback) commandHandler.listeners;
            viewModel.gameSession = session;
            // A fresh GameSession2 is created on every onCreate, even when the view model was
            // retained.
            viewModel.currentSession = new GameSession2(viewModel.activity, viewModel.loadCallback);
            viewModel.modelLoader = new ModelLoader(viewModel.activity, viewModel.clickHandler);
            GameLoader gameLoader = new GameLoader();
            // resultHandler is a field initializer, so it is already set before onCreate runs.
            gameLoader.parent = this.resultHandler;
            viewModel.gameLoader = gameLoader;
            // The game starts only when the parameters carry a GameInfo under "_game_info";
            // otherwise the loader is wired up but stays idle.
            if (params != null && (GameInfo) params.getSerializable("_game_info") != null) {
                gameLoader.startGame(params);
            }
        } else {
            ToastUtils toastHolder = ToastUtils.getDefaultMaker();
            String text;
            try {
                text = Utils.getApp().getString(R.string.runtime_not_created);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                // If the string resource cannot be loaded, the toast shows the resource id as a
                // decimal number.
                text = String.valueOf(R.string.runtime_not_created);
            }
            showToast(text);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        Log.v(TAG, "onNewIntent()");
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        // The stored parameters are replaced even when the new intent has no extras.
        gameParams = extras;
        GameLoader gameMenu = gameViewModel.gameLoader;
        String s;
        // Only extras that contain a GameInfo start a game. Missing extras or a missing GameInfo
        // just set the message and log.
        if (extras == null) {
            s = "invalid params";
        } else if ((GameInfo) extras.getSerializable("_game_info") == null) {
            s = "invalid gameInfo";
        } else {
            gameMenu.startGame(extras);
            s = null;
        }
        if (null != s) {
            Log.d(TAG, "todo: handle dynamic core");
        }
        Log.v(TAG, "onNewIntent data changed");
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (null != resultHandler) {
            resultHandler.handle();
        }
    }

    /**
     * Created during construction, so it already exists before onCreate hands it to the game
     * loader.
     */
    public final ActivityResultHandler resultHandler = new ActivityResultHandler(14, this);

    @Override
    public final void onStart() {
        Log.v(TAG, "onStart()");
        super.onStart();
        if (gameViewModel != null) {
            GameSession2 gameSession = gameViewModel.currentSession;
            // These flags are set before the check, so they change even when no game is restarted.
            // onStop sets them back the other way.
            gameSession.loaded = false;
            gameSession.starting = true;
            // A restart needs the session to have been created, in addition to a current game and
            // a game object; onResume and onPause do not check created.
            if (gameSession.currentGame != null
                    && gameSession.game != null
                    && gameSession.created) {
                Log.d("running_model", "start game");
                // The payload is a single-field JSON object, for example {"appId":"<packageName of
                // the current game>"}. If put fails, an empty "{}" is sent.
                JSONObject loadedJson = new JSONObject();
                try {
                    loadedJson.put("appId",
                            gameSession.currentGame.packageName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                gameSession.game.start(loadedJson.toString());
            }
        }
    }

    /**
     * Returns the display height in pixels, 0 only if the metrics report 0, or -1 when no window
     * manager is available.
     */
    private int _getScreenHeight() {
        int screenHeight=0;
        DisplayMetrics dm=new DisplayMetrics();
        // From API 30 the activity's own display is used; earlier versions go through the default
        // display of the window manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Display display = getDisplay();
            display.getMetrics(dm);
            screenHeight = dm.heightPixels;
        } else {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            if (null != wm) {
                wm.getDefaultDisplay().getMetrics(dm);
                screenHeight = dm.heightPixels;
            } else {
                screenHeight=-1;
                Log.e(TAG, "_getScreenHeight failed due to Context.WINDOW_SERVICE called error");
            }
        }
        return screenHeight;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (gameViewModel != null) {
            GameSession2 gameSession = gameViewModel.currentSession;
            // Resumes the game whenever a current game and a game object both exist. The created
            // flag that onStart checks is not checked here.
            if (gameSession.currentGame != null
                    && gameSession.game != null) {
                Log.d("running_model", "play game");
                gameSession.game.play();
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (gameViewModel != null) {
            GameSession2 gameSession = gameViewModel.currentSession;
            // Pauses under the same two conditions as onResume.
            if (gameSession.currentGame != null
                    && gameSession.game != null) {
                Log.d("running_model", "pause game");
                gameSession.game.pause();
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (gameViewModel != null) {
            GameSession2 gameSession = gameViewModel.currentSession;
            Log.v("running_model", "response Activity onStop()");
            // These flags mirror onStart in reverse and are set even when there is no game to
            // stop.
            gameSession.loaded = true;
            gameSession.starting = false;
            if (gameSession.game != null
                    && gameSession.currentGame != null) {
                Log.d("running_model", "stop game");
                JSONObject stopJson = new JSONObject();
                try {
                    stopJson.put("appId",
                            gameSession.currentGame.packageName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sends the same {"appId": ...} payload format that onStart uses.
                gameSession.game.stop(stopJson.toString());
            }
        }
    }

    /**
     * 页面销毁的时候，释放所有引用
     */
    @Override
    public final void onDestroy() {
        Log.v(TAG, "onDestroy()");
        super.onDestroy();
        if (gameViewModel != null) {
            GameSession2 gameSession = gameViewModel.currentSession;
            // Clearing currentSession after quit2 keeps a retained view model from handing the old
            // session to the next activity instance.
            if (gameSession != null) {
                gameSession.quit2();
                gameViewModel.currentSession = null;
            }
            ModelLoader modelLoader = gameViewModel.modelLoader;
            if (modelLoader != null) {
                modelLoader.stopLoading();
                // The pending loader tasks are dropped after loading stops, and the loader is then
                // released from the view model.
                ArrayList tasks = modelLoader.loaders;
                if (tasks.size() > 0) {
                    tasks.clear();
                }
                gameViewModel.modelLoader = null;
            }
        }
        // The listener is removed before the views are cleared, while frameLayoutContainer still
        // has its view tree observer.
        frameLayoutContainer.getViewTreeObserver().removeOnGlobalLayoutListener(layoutChangeWatcher);
        frameLayoutContainer.removeAllViews();
        // A result is set only when destruction did not come from finishing, for example when the
        // system destroys the activity.
        if (!isFinishing()) {
            Intent intent = new Intent();
            intent.putExtra("result", "GameActivity已销毁");
            setResult(RESULT_OK, intent);
        }
        // A destroy for a configuration change recreates the activity, so it does not finish it.
        if (!isChangingConfigurations()) {
            this.finish();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // 保存进程状态
        if (gameViewModel != null) {
            GameLoader gameMenu = gameViewModel.gameLoader;
            // Saves the loaded GameInfo under "_game_info" and the test-mode flag, so onCreate can
            // restart the game from the saved bundle when the intent has no extras.
            outState.putSerializable("_game_info", (GameInfo) gameMenu.written);
            outState.putBoolean("_launch_by_test_mode", gameMenu.inverted);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.v(TAG, "onRestoreInstanceState()");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public final void onBackPressed() {
        // The result is set before super.onBackPressed, which finishes the activity, so the caller
        // receives it.
        Intent intent = new Intent();
        intent.putExtra("result", "GameActivity已销毁");
        setResult(RESULT_OK, intent);
        super.onBackPressed();
        // The view model is closed after the activity has begun finishing.
        if (gameViewModel != null) {
            gameViewModel.close();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // 点击左上角返回图标的时候，添加销毁逻辑
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home icon closes the view model and consumes the event.
                gameViewModel.close();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showToast(String text) {
        ToastUtils toastHolder = ToastUtils.getDefaultMaker();
        // Null and empty texts are replaced with placeholder words, so a toast always has visible
        // text.
        if (text == null) {
            text = "toast null";
        } else if (text.length() == 0) {
            text = "toast nothing";
        }
        toastHolder.show(text);
    }

    public static final int DEFAULT_INDEX = 0;

    @Override
    public final void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GameViewModel gvm = this.gameViewModel;
        if (gvm != null) {
            GameSession gvGameSession = gvm.gameSession;
            if (gvGameSession != null) {
                // The runtime command handler is reached through the session's fifth field, which
                // onCreate took from the handler's listeners.
                RuntimeCommandHandler rtCommandHandler =
                        (RuntimeCommandHandler) ((DownloadCallback) gvGameSession.fifth).owner;
                // 系统权限查询的请求码
                if (requestCode == 65502) {
                    // An empty gameId means no system permission query is pending, so nothing is
                    // continued.
                    if (TextUtils.isEmpty(rtCommandHandler.gameId)) {
                        Log.e("rt_permission_demo", "Error occur, not query task exists!");
                    } else {
                        // Only the task at the head of the handler's queue is examined, and it
                        // must carry a SystemPermissionQueryCallback.
                        TaskRecord ins = RuntimeCommandHandler.peek(rtCommandHandler);
                        if (ins != null) {
                            Object ok = ins.payload;
                            if (ok instanceof SystemPermissionQueryCallback) {
                                SystemPermissionQueryCallback authorizationTask = (SystemPermissionQueryCallback) ok;
                                String gameId = rtCommandHandler.gameId;
                                authorizationTask.systemPermissionHandle.continueQuerySystemPermission(gameId);
                                // gameId is read before it is cleared, and the task is dequeued
                                // only after the query continues, so the same task is not
                                // continued twice.
                                rtCommandHandler.gameId = null;
                                RuntimeCommandHandler.dequeue(rtCommandHandler);
                            } else {
                                Log.e("rt_permission_demo", "not running authorize task!");
                            }
                        } else {
                            Log.e("rt_permission_demo", "not running authorize task!");
                        }
                    }
                }
            }
            RuntimeCommandHandler cbHandler =
                    gvm.commandHandler;
            if (null != cbHandler) {
                // The view model's command handler is told about every request code, not just the
                // permission query code.
                cbHandler.onPermissionResult(requestCode);
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GameViewModel gameViewModel = this.gameViewModel;
        if (null != gameViewModel) {
            GameSession gameSessionOverlay = gameViewModel.gameSession;
            if (null != gameSessionOverlay) {
                DownloadCallback downloadCallback = (DownloadCallback) gameSessionOverlay.fifth;
                // Only the first permission and its first result are reported. For example,
                // permissions ["android.permission.CAMERA"] with grantResults [0] reports granted,
                // because PERMISSION_GRANTED is 0.
                if (permissions.length > 0 && grantResults.length > 0) {
                    downloadCallback.handleResult(requestCode, permissions[0], grantResults[0] == PackageManager.PERMISSION_GRANTED);
                } else {
                    // Empty arrays mean the request was interrupted. In that case the permission
                    // stored in the session is reported as denied, if there is one.
                    String pendingPermission = (String) gameSessionOverlay.serializable;
                    if (null != pendingPermission) {
                        downloadCallback.handleResult(requestCode, pendingPermission, false);
                    }
                }
                // The pending permission is cleared in both branches, so a later result cannot
                // report it again.
                gameSessionOverlay.serializable = null;
            }
            RuntimeCommandHandler callback = gameViewModel.commandHandler;
            if (null != callback) {
                // As in onActivityResult, the view model's command handler sees every request
                // code.
                callback.onPermissionResult(requestCode);
            }
        }
    }
}
