/*
 * Sets up the whole path a game takes: a login callback creates the runtime on GameEnv, a
 * GameActivity is built, and its current session wraps and prepares a fresh handle, so commands
 * reach the activity's RuntimeCommandHandler. Tests send commands as Bundles through the handle's
 * custom-command host and read the engine's completions recorded under
 * NativeOnCallCustomCommandComplete, matched by command id. Views shown by commands are found
 * through the window manager shadow, dialogs through ShadowDialog and started pickers through the
 * activity shadow. Many commands answer only after a UI or permission step, so a missing answer is
 * checked before that step and a present one after it.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.basic.PictureSelectorTransparentActivity;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.runtime.RuntimeUtils;
import app.ui.GameEnv;
import app.ui.GameInfo;
import app.ui.GameSession2;
import app.ui.PackageEventListener;
import app.ui.PermissionUtils;
import app.ui.PopupView;
import callbacks.Callback;
import device.ShadowActivityDisplay;
import engine.EngineCalls;
import engine.GameEngine;
import engine.GameResult;
import game.bridge.GameHandleWrapper;
import global.sud.hellopink.GameActivity;
import global.sud.hellopink.R;
import runtime.RuntimeCommandHandler;
import toast.ToastWindow;

/**
 * The commands a running game sends to the game screen (RuntimeCommandHandler), and the game's
 * permission questions (the scope dialog and the system prompt): the engine stand-in calls the
 * handle's custom-command, authorize and network hosts as the native engine does, the game screen
 * runs with the runtime the login creates, and the game session prepares the handle as it does
 * when a game starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowActivityDisplay.class)
public class GameCommandsJobTest extends EngineJobTest {
    /**
     * Game package name used for the session, the scope permissions and the per-game data paths.
     */
    private static final String GAME = "g.cmd";
    private final Application app = RuntimeEnvironment.getApplication();
    private GameActivity activity;
    private CocosGameHandleBase handle;
    private RuntimeCommandHandler commands;
    private File gameData;

    @Before
    public void setUp() {
        GameEngine.reset();
        EngineCalls.clear();
        // Each test is a new app process: the runtime's cached application context starts unset.
        RuntimeUtils.appContext = null;
        // The login's reply: the runtime is created and kept on GameEnv.
        GameEnv env = new GameEnv(app);
        // The callback gets a throwaway Activity and a listener that turns any runtime error into
        // a test failure; the 11 and false arguments are passed as they stand.
        new Callback(env, Robolectric.buildActivity(Activity.class).get(), new PackageEventListener() {
            @Override
            public void onRuntimeReady(GameResult result) {
            }

            @Override
            public void onRuntimeError(String error) {
                throw new AssertionError(error);
            }
        }, 11, false).onLoginResult(0, "rt");
        // setup() takes the activity through create, start and resume, so its view model and
        // command handler exist before the session is used.
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The game's handle is made: the session prepares it, as callbacks.Callback 12 does.
        handle = EngineSide.newHandle();
        GameSession2 session = activity.gameViewModel.currentSession;
        session.game = new GameHandleWrapper(handle);
        GameInfo info = new GameInfo();
        info.packageName = GAME;
        info.version = "1";
        // prepareGame gets the same start options GameHandles builds for tests, tying the handle
        // to this game.
        session.prepareGame(info, GameHandles.startOptions(app));
        commands = activity.gameViewModel.commandHandler;
        // The game's data directory comes from the user manager's paths for the logged-in user;
        // creating it lets tests write images that rt-user:/ paths resolve into.
        gameData = new File(userManager().getGameDataPaths(env.getUserId(), GAME).getString("rt_user_game_data_path"));
        gameData.mkdirs();
    }

    private static CocosGameUserManager userManager() {
        // The runtime's user manager is reached through the holder the runtime returns for
        // rt_manager_user.
        return ((game.bridge.UserManagerHolder) GameEnv.getInstance().runtime.getManager("rt_manager_user")).userManager;
    }

    /**
     * Runs queued main-looper tasks so work posted by commands and dialogs finishes before the
     * assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game sends a command: its name, then string, long or string-array arguments. */
    private void send(int id, Object... args) {
        // argc gives the count; argument i is stored under key "i" with its type under "typei":
        // "string", "long", or "[string]" for anything else, which must then be a String array or
        // the cast fails.
        Bundle bundle = new Bundle();
        bundle.putInt("argc", args.length);
        for (int i = 0; i < args.length; i++) {
            String key = String.valueOf(i);
            if (args[i] instanceof String) {
                bundle.putString("type" + i, "string");
                bundle.putString(key, (String) args[i]);
            } else if (args[i] instanceof Long) {
                bundle.putString("type" + i, "long");
                bundle.putLong(key, (Long) args[i]);
            } else {
                bundle.putString("type" + i, "[string]");
                bundle.putStringArray(key, (String[]) args[i]);
            }
        }
        // Calls the host's entry point directly, as the engine would, then idles so posted
        // handling completes.
        handle.customCommandHost._callCustomCommand(id, bundle);
        idle();
    }

    /** The engine's completion of command id: {id, success, results, error}, or null while open. */
    private static Object[] answer(int id) {
        // Argument 0 of each recorded call is dropped; the first completion whose id matches is
        // returned.
        for (Object[] call : EngineCalls.of("NativeOnCallCustomCommandComplete")) {
            if ((Integer) call[1] == id) {
                return new Object[]{call[1], call[2], call[3], call[4]};
            }
        }
        return null;
    }

    private List<View> windows() {
        // The window manager shadow lists every view added as a window, including toasts and
        // popups.
        org.robolectric.shadows.ShadowWindowManagerImpl shadow = org.robolectric.shadow.api.Shadow.extract(activity.getSystemService(Activity.WINDOW_SERVICE));
        return shadow.getViews();
    }

    /**
     * Returns the first PopupView among the windows, or null when none is shown.
     */
    private PopupView popup() {
        for (View view : windows()) {
            if (view instanceof PopupView) {
                return (PopupView) view;
            }
        }
        return null;
    }

    /**
     * Writes a 4x4 PNG into the game data directory so path commands have a real image file to
     * find.
     */
    private File image(String name) throws Exception {
        File file = new File(gameData, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void theGamesCommandsShowTheirViewsAndAnswer() throws Exception {
        // An unrecognised command name is answered with all its arguments echoed under the same
        // keys, "hello" under "0" and "world" under "1".
        send(1, "hello", "world");
        Bundle echoed = (Bundle) answer(1)[2];
        assertEquals("hello", echoed.getString("0"));
        assertEquals("world", echoed.getString("1"));

        send(2, "rt-show-toast", "{\"title\":\"Saved\",\"duration\":60000}");
        // The handler's queue is a ToastWindow here, which holds the current toast view.
        ToastWindow toasts = (ToastWindow) commands.queue;
        assertEquals("Saved", ((TextView) toasts.toastView.findViewById(R.id.toast_title)).getText().toString());
        assertTrue(windows().contains(toasts.toastView));
        send(3, "rt-show-loading", "{\"title\":\"Wait\"}");
        // Loading reuses the toast view, with its loading indicator made visible.
        View loading = toasts.toastView;
        assertEquals(View.VISIBLE, loading.findViewById(R.id.toast_loading).getVisibility());
        send(4, "rt-hide-toast");
        // rt-hide-toast leaves a loading toast on screen; only rt-hide-loading removes it.
        assertTrue(windows().contains(loading));
        send(5, "rt-hide-loading");
        assertFalse(windows().contains(loading));

        send(6, "rt-show-modal", "{\"title\":\"Quit?\",\"content\":\"Progress is kept\"}");
        PopupView modal = popup();
        ((ViewGroup) modal.getChildAt(2)).getChildAt(1).performClick();
        assertNull(popup());
        assertEquals(true, answer(6)[1]);
        assertEquals(true, ((Bundle) answer(6)[2]).getBoolean("0"));

        send(7, "rt-show-action-sheet", "{\"itemList\":[\"Share\",\"Save\"]}");
        // Clicking child 1 of the two-item sheet answers index 1; in the one-item sheet below, the
        // same position answers the cancel failure.
        popup().getChildAt(1).performClick();
        assertEquals(1L, ((Bundle) answer(7)[2]).getLong("0"));
        send(8, "rt-show-action-sheet", "{\"itemList\":[\"Share\"]}");
        popup().getChildAt(1).performClick();
        assertEquals("showActionSheet:fail cancel", answer(8)[3]);

        send(9, "rt-get-menu-bounding-client-rect");
        // This command leaves no completion recorded.
        assertNull(answer(9));
        // Malformed JSON is answered with the error "data error!".
        send(10, "rt-show-toast", "{not json");
        assertEquals("data error!", answer(10)[3]);
    }

    @Test
    public void theScopeSettingsDialogStoresTheTicksAndAnswersTheGrants() throws Exception {
        // One stored scope grant is reported by rt-get-setting inside authSetting.
        PermissionUtils.setScopePermission(GAME, "scope.camera", true);
        send(1, "rt-get-setting");
        JSONObject settings = new JSONObject(((Bundle) answer(1)[2]).getString("0"));
        assertEquals("{\"scope.camera\":true}", settings.getJSONObject("authSetting").toString());

        send(2, "rt-open-setting");
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<CheckBox> ticks = new ArrayList<>();
        // Gathers every CheckBox in the dialog's view tree; the ticked one is the camera scope
        // granted above.
        collect(dialog.getWindow().getDecorView(), ticks);
        CheckBox camera = null;
        for (CheckBox tick : ticks) {
            if (tick.isChecked()) {
                camera = tick;
            }
        }
        // Unticking stores the change at once, but the command waits for the dialog to close
        // before it answers.
        camera.performClick();
        assertEquals(false, PermissionUtils.getScopePermissions(GAME).get("scope.camera"));
        assertNull(answer(2));
        dialog.dismiss();
        // Idling lets the dismiss handling run, which sends the answer with the updated scope.
        idle();
        JSONObject answered = new JSONObject(((Bundle) answer(2)[2]).getString("0"));
        assertEquals(false, answered.getJSONObject("authSetting").getBoolean("scope.camera"));
    }

    /**
     * Depth-first walk that collects CheckBoxes; a CheckBox's own children are not visited.
     */
    private static void collect(View view, List<CheckBox> out) {
        if (view instanceof CheckBox) {
            out.add((CheckBox) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void anImageIsSavedToTheAlbumOnceStorageAccessIsGranted() throws Exception {
        image("shot.png");
        // rt-user:/ is resolved against the game data directory; without storage access the
        // command waits while the activity requests it.
        send(1, "rt-media-image-save-image-to-photos-album", "rt-user:/shot.png");
        assertNull(answer(1));
        // The activity must receive this same request code back in onRequestPermissionsResult for
        // the save to go on.
        assertEquals(65503, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The grant is made on the application shadow before the result arrives, so a later
        // permission check passes as well.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(65503, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(true, answer(1)[1]);
        // The image lands in the public DCIM directory under a name ending in the source file's
        // name.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith("shot.png"));

        // A plain path outside rt-user:/ is not found, and with access already granted the failure
        // is answered at once.
        send(3, "rt-media-image-save-image-to-photos-album", "/sdcard/shot.png");
        assertEquals("fail file not found", answer(3)[3]);
    }

    /** The picker library drops a second tap within 600 ms; the game's commands here come a second apart. */
    private static void later() {
        android.os.SystemClock.sleep(1000);
    }

    @Test
    public void previewAndChooseStartThePickersScreensAndTheChosenImagesReachTheGame() throws Exception {
        image("a.png");
        String shot = image("b.png").getAbsolutePath();
        later();
        // The current image is second in the list, so the preview opens at position 1, and the
        // command succeeds right away.
        send(1, "rt-media-image-preview-image", "rt-user:/b.png", new String[]{"rt-user:/a.png", "rt-user:/b.png"});
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureSelectorTransparentActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("com.luck.picture.lib.current_preview_position", -1));
        assertEquals(true, answer(1)[1]);

        later();
        // Count 3 with the "compressed" size type and the "album" source: the picker's limit
        // becomes 3 and a compress engine is set.
        send(2, "rt-media-image-choose-image", 3L, new String[]{"compressed"}, new String[]{"album"});
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureSelectorSupporterActivity.class.getName(), picker.getComponent().getClassName());
        SelectorConfig config = SelectorProviders.getInstance().getSelectorConfig();
        assertEquals(3, config.maxSelectNum);
        assertNotNull(config.compressFileEngine);
        ArrayList<LocalMedia> chosen = new ArrayList<>();
        chosen.add(LocalMedia.generateLocalMedia(shot, "image/png"));
        // Calls the picker's result listener directly, as the picker would after a selection.
        config.onResultCallListener.onResult(chosen);
        Bundle paths = (Bundle) answer(2)[2];
        String path = paths.getStringArray("0")[0];
        // The chosen image is copied for the game and returned as an rt-temp:/ path, which
        // resolveGamePath maps back to an existing file.
        assertTrue(path.startsWith("rt-temp:/"));
        Bundle dirs = userManager().getGameDataPaths(GameEnv.getInstance().getUserId(), GAME);
        assertTrue(new File(PermissionUtils.resolveGamePath(dirs, path)).isFile());

        later();
        // Cancelling the camera picker answers the command with the error "cancel".
        send(3, "rt-media-image-choose-image", 9L, new String[]{}, new String[]{"camera"});
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onCancel();
        assertEquals("cancel", answer(3)[3]);
    }

    @Test
    public void aSystemPermissionIsRequestedAndTheAnswerContinuesTheGamesQuery() {
        // The network-type query needs phone-state access, so the engine gets no answer until the
        // permission result arrives.
        handle.permissionStateHost._getNetworkType();
        idle();
        assertEquals(65501, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(EngineCalls.of("nativeNetworkOnGetType").isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The same request code as the request; with the grant the pending query goes on and
        // answers the engine.
        activity.onRequestPermissionsResult(65501, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // The answer carries a network type, not the authorization failure text.
        assertFalse("authorization failure".equals(EngineCalls.of("nativeNetworkOnGetType").get(0)[1]));
        // peek on the session's command handler gives null once the reply has gone out.
        assertNull(RuntimeCommandHandler.peek((RuntimeCommandHandler) activity.gameViewModel.gameSession.second));
    }
}
