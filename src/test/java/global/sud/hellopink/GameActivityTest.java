/*
 * Runs GameActivity end to end under Robolectric. A LoginServer serves the login so MainActivity
 * can make the runtime, and a MockWebServer serves the game package, a plugin list and a plugin
 * zip. Tests launch the activity with the intent MainActivity.launchGame starts and poll the main
 * looper until the game handle reports playing. They then check the loading stages, the installed
 * files, the recorded engine calls, the floating menu, the test-mode debug screen and the plugin's
 * permission dialog. Flags set by the tests switch the server between normal, throttled and 404
 * answers, and tearDown clears the system properties that point the app at these servers.
 */
package global.sud.hellopink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.databinding.Observable;

import com.cocos.game.CocosGameHandleV2;
import com.cocos.game.EngineJobTest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import device.ShadowActivityDisplay;

import app.runtime.PackageManagerJobsTest;
import app.ui.FinishFlag;
import app.ui.GameEnv;
import app.ui.GameInfo;
import app.ui.GameSession2;
import engine.EngineCalls;
import engine.GameEngine;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import server.LoginServer;

/**
 * The game screen as the main screen launches it: the login makes the runtime, launchGame starts
 * GameActivity with a game package the test serves, and the engine stand-in runs the game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowActivityDisplay.class)
public class GameActivityTest extends EngineJobTest {
    private LoginServer login;
    private MockWebServer packages;
    private Application app;
    private MainActivity main;
    /**
     * The dispatcher reads these on server threads while the test thread sets them; slow throttles
     * bodies, missing answers 404, and game holds the bytes served as the game package.
     */
    private volatile boolean slow;
    private volatile boolean missing;
    private volatile byte[] game;
    private byte[] plugin;

    @Before
    public void setUp() throws Exception {
        GameEngine.reset();
        app = RuntimeEnvironment.getApplication();
        login = new LoginServer().start();
        // The property points the app's login at the local server; it is set before MainActivity
        // is built below.
        System.setProperty("hellopink.login.url", login.loginUrl());
        // The default game is a zip whose config has no plugins, plus a main.js.
        game = gamePackage("{\"plugins\":{}}");
        plugin = PackageManagerJobsTest.zip("plugin.js", "var box2d = 1;");
        packages = new MockWebServer();
        packages.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The plugin server's list and packages, and the game package at any other path.
                if (request.getPath().endsWith("/plugin-data/1/plugin_list.json")) {
                    // The list names box2d version 1.0 with the md5 of the plugin zip served
                    // below, so the entry matches the served bytes.
                    return new MockResponse().setBody("{\"box2d\":{\"1.0\":{\"hash\":\"" + okio.ByteString.of(plugin).md5().hex() + "\"}}}");
                }
                // missing applies to every path but the plugin list, the plugin zip included.
                if (missing) {
                    return new MockResponse().setResponseCode(404);
                }
                // Worked case: /plugin/1/box2d_1.0.zip gets the plugin zip, while
                // /cpk/13/Hello.ssp or any other path gets the current game bytes.
                byte[] body = request.getPath().equals("/plugin/1/box2d_1.0.zip") ? plugin : game;
                MockResponse response = new MockResponse().setBody(new Buffer().write(body));
                // When throttled, 64 bytes go out every 300 ms, which keeps a download in progress
                // long enough for the back-press case.
                return slow ? response.throttleBody(64, 300, java.util.concurrent.TimeUnit.MILLISECONDS) : response;
            }
        });
        packages.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every test needs GameEnv's runtime, which the login started by MainActivity sets;
        // waitUntil polls for it.
        waitUntil("runtime", () -> GameEnv.getInstance().runtime != null);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("hellopink.login.url");
        // Cleared in every tearDown although only the plugin test sets it, so no later test
        // inherits it.
        System.clearProperty("hellopink.plugin.url");
        login.stop();
        packages.shutdown();
    }

    private static byte[] gamePackage(String config) throws Exception {
        // PackageManagerJobsTest.zip takes name and content pairs; this package holds the given
        // game.config.json and a main.js.
        return PackageManagerJobsTest.zip("game.config.json", config, "main.js", "console.log('hello');");
    }

    private static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        // Up to 3000 rounds of idling plus a 10 ms sleep, about 30 seconds of real time; idling
        // runs the main-thread work that downloads on other threads post, and the condition is
        // checked after each round.
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /** The intent MainActivity.launchGame starts, for the package the test serves. */
    private Intent launchIntent(boolean testMode) {
        // Robolectric records the intent launchGame starts, and getNextStartedActivity takes it;
        // each call to this helper calls launchGame once more.
        main.launchGame(packages.url("/cpk/13/Hello.ssp").toString(), "");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        // The test-mode extra chooses between the debug options screen (true) and loading at once
        // (false).
        intent.putExtra("_launch_by_test_mode", testMode);
        return intent;
    }

    private static int gameState(GameSession2 session) {
        // Unwraps two handle wrappers to read the CocosGameHandleV2 state constant.
        return ((game.bridge.GameHandleWrapper) session.game).gameHandle.getGameState();
    }

    /** Launches and waits until the game plays, recording the loading stages shown. */
    private ActivityController<GameActivity> launchAndPlay(List<String> stages) throws Exception {
        // The change callback is added after create but before start, resume and visible, and each
        // change records the text then in finishFlag.data, so stages set from start on are listed.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, launchIntent(false)).create();
        final FinishFlag flag = controller.get().finishFlag;
        flag.data.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                stages.add(flag.data.get());
            }
        });
        controller.start().resume().visible();
        GameActivity activity = controller.get();
        // The session's game stays null until a handle exists, so it is checked before its state
        // is read.
        waitUntil("playing", () -> {
            GameSession2 session = activity.gameViewModel.currentSession;
            return session.game != null && gameState(session) == CocosGameHandleV2.GAME_STATE_PLAYING;
        });
        return controller;
    }

    @Test
    public void notInstalledGameIsDownloadedInstalledAndPlays() throws Exception {
        List<String> stages = new ArrayList<>();
        GameActivity activity = launchAndPlay(stages).get();

        // The first request the package server saw is the package path given to launchGame.
        assertEquals("/cpk/13/Hello.ssp", packages.takeRequest().getPath());
        GameInfo info = activity.gameViewModel.currentSession.currentGame;
        // An installed game leaves detail.json under files/app/<packageName>; the leaving test
        // checks for its absence after a cancelled download.
        assertTrue(new File(app.getFilesDir(), "app/" + info.packageName + "/detail.json").exists());
        // These are the texts the download-start and install-success callbacks pass to the
        // installer's hostCallback.
        assertTrue(stages.toString(), stages.contains(app.getString(R.string.fsm_mgp_game_loading_stage_loadPackage_install_game_package_start)));
        assertTrue(stages.toString(), stages.contains(app.getString(R.string.fsm_mgp_game_loading_stage_loadPackage_launch_game)));
        View gameView = activity.gameViewModel.currentSession.game.getGameView();
        // At index 0 the game view is the first child of the FrameLayout, drawn beneath the
        // others.
        assertEquals(0, activity.frameLayoutContainer.indexOfChild(gameView));

        // The engine's first frame hides the loading view.
        Object view = EngineCalls.of("GameViewJNI.nativeConstruct").get(0)[2];
        GameEngine.invoke(view, "_onFinishDrawing", 1L);
        shadowOf(Looper.getMainLooper()).idle();
        // After one drawn frame and an idle main looper, finishFlag.loading is set and the loading
        // root view is gone.
        assertTrue(activity.finishFlag.loading.get());
        assertEquals(View.GONE, activity.rootView.getVisibility());

        // Launched as installed (from the grid), the game plays without a second download.
        Intent installed = launchIntent(false).putExtra("_game_installed", true);
        GameActivity again = Robolectric.buildActivity(GameActivity.class, installed).setup().get();
        waitUntil("playing again", () -> again.gameViewModel.currentSession.game != null
                && gameState(again.gameViewModel.currentSession) == CocosGameHandleV2.GAME_STATE_PLAYING);
        assertEquals(1, packages.getRequestCount());
    }

    @Test
    public void aPackageThatCannotBeDownloadedOrInstalledSaysSo() throws Exception {
        // With missing set, the package request gets a 404 and the download-failure text appears.
        missing = true;
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, launchIntent(false)).setup().get();
        String downloadFail = app.getString(R.string.fsm_mgp_game_loading_stage_loadPackage_install_game_package_download_fail);
        waitUntil("download failure", () -> downloadFail.equals(activity.finishFlag.data.get()));

        missing = false;
        // A body that is not a zip downloads but fails to install; extract mode is asked for
        // through the intent.
        game = "not a zip".getBytes();
        Intent extract = launchIntent(false).putExtra("rt_package_is_extract_mode", true);
        GameActivity broken = Robolectric.buildActivity(GameActivity.class, extract).setup().get();
        String installFail = app.getString(R.string.fsm_mgp_game_loading_stage_loadPackage_install_game_package_install_fail);
        waitUntil("install failure", () -> installFail.equals(broken.finishFlag.data.get()));
    }

    private static String env(int create, String name) {
        // Argument 1 of the chosen nativeCreate call (counted from 0 within the test) is a flat
        // name and value array. Example: for [a, 1, b, 2] and name b, indexOf gives 2, so the
        // value at index 3, "2", is returned; a missing name gives -1 and returns the first entry.
        List<String> env = java.util.Arrays.asList((String[]) EngineCalls.of("GameSystemJNI.nativeCreate").get(create)[1]);
        return env.get(env.indexOf(name) + 1);
    }

    private static void click(GameActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Half a second of main-looper time lets posted work due in that time run before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    @Test
    public void leavingReturningBackExitAndFatalError() throws Exception {
        // Back while the package downloads cancels the loading and leaves.
        slow = true;
        // slow keeps the download running, so back arrives while the package is still loading.
        ActivityController<GameActivity> first = Robolectric.buildActivity(GameActivity.class, launchIntent(false)).setup();
        first.get().onBackPressed();
        assertTrue(first.get().isFinishing());
        // Leaving by back still reports RESULT_OK to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(first.get()).getResultCode());
        first.destroy();
        // Waits 2.5 s of real time and then idles, so any work left from the cancelled download
        // runs before the check.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        File[] games = new File(app.getFilesDir(), "app").listFiles();
        // listFiles gives null when files/app does not exist, which counts as nothing installed.
        for (File game : games == null ? new File[0] : games) {
            assertFalse(new File(game, "detail.json").exists());
        }
        slow = false;

        ActivityController<GameActivity> controller = launchAndPlay(new ArrayList<>());
        GameSession2 session = controller.get().gameViewModel.currentSession;
        // Pausing the activity moves the game from playing to running, and resuming moves it back.
        controller.pause();
        assertEquals(CocosGameHandleV2.GAME_STATE_RUNNING, gameState(session));
        controller.resume();
        assertEquals(CocosGameHandleV2.GAME_STATE_PLAYING, gameState(session));

        // The game asks to exit: the game is destroyed and the screen ends.
        GameEngine.invoke(((com.cocos.game.CocosGameHandleBase) ((app.runtime.GameHandleWrapper)
                ((game.bridge.GameHandleWrapper) session.game).gameHandle).handle).gameSystem, "_onJniGameQueryExit", "exit");
        assertTrue(controller.get().isFinishing());
        assertEquals(1, EngineCalls.of("GameSystemJNI.nativeDestroy").size());

        // A fatal error of a running game ends the screen too.
        ActivityController<GameActivity> third = launchAndPlay(new ArrayList<>());
        GameSession2 thirdSession = third.get().gameViewModel.currentSession;
        GameEngine.invoke(((com.cocos.game.CocosGameHandleBase) ((app.runtime.GameHandleWrapper)
                ((game.bridge.GameHandleWrapper) thirdSession.game).gameHandle).handle).gameSystem, "_onFatalError", "boom");
        assertTrue(third.get().isFinishing());

        // A rotation recreates the screen and does not end it.
        ActivityController<GameActivity> rotated = launchAndPlay(new ArrayList<>());
        GameActivity beforeRotation = rotated.get();
        // recreate builds a new GameActivity instance, and the old one is destroyed without
        // finishing.
        rotated.recreate();
        assertFalse(beforeRotation.isFinishing());
        assertNotSame(beforeRotation, rotated.get());
        rotated.pause().stop().destroy();

        // Back on the main screen the list is loaded again and shows the installed game.
        shadowOf(main).receiveResult(launchIntent(false), Activity.RESULT_OK, new Intent());
        waitUntil("list", () -> !main.allGames.isEmpty());
    }

    @Test
    public void floatingMenu() throws Exception {
        ActivityController<GameActivity> controller = launchAndPlay(new ArrayList<>());
        GameActivity activity = controller.get();
        View menu = activity.findViewById(R.id.menu_container);
        // The menu button opens the menu again before each of the four items, and each item closes
        // it.
        for (int item : new int[]{R.id.menu_cancel, R.id.menu_share, R.id.menu_copy, R.id.menu_console}) {
            click(activity, R.id.menu_button);
            assertEquals(View.VISIBLE, menu.getVisibility());
            click(activity, item);
            assertEquals(View.GONE, menu.getVisibility());
        }

        // Restart: the game is destroyed and created again, and plays.
        click(activity, R.id.menu_button);
        // Restart destroys the game system once and creates it a second time for the same session.
        click(activity, R.id.menu_restart);
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(1, EngineCalls.of("GameSystemJNI.nativeDestroy").size());
        GameSession2 session = activity.gameViewModel.currentSession;
        waitUntil("replaying", () -> EngineCalls.of("GameSystemJNI.nativeCreate").size() == 2
                && gameState(session) == CocosGameHandleV2.GAME_STATE_PLAYING);

        // Debug: the game ends, the test-mode loading screen comes back with the debugger on port
        // 9225, and start plays the game on a new handle with that port and the screen's options.
        Object oldHandle = session.game;
        click(activity, R.id.menu_button);
        click(activity, R.id.menu_debug);
        assertEquals(2, EngineCalls.of("GameSystemJNI.nativeDestroy").size());
        assertTrue(activity.finishFlag instanceof app.ui.DebugViewModel);
        assertEquals("9225", ((app.ui.DebugViewModel) activity.finishFlag).debugPort.get());
        // gameParams now asks the engine to wait for the debugger.
        assertTrue(activity.gameParams.getBoolean("rt_game_debug_option_enable_debugger_waiting"));
        withText(activity.rootView, app.getString(R.string.game_loading_test_view_start)).performClick();
        waitUntil("debug relaunch", () -> session.game != null && session.game != oldHandle
                && gameState(session) == CocosGameHandleV2.GAME_STATE_PLAYING);
        // env(2) reads the third game system created in this test: first play, restart, then this
        // debug start.
        assertEquals("9225", env(2, "_rt_game_env_debug_enable_debugger_port"));
        // The debug screen's console switch is off, and so is the console.
        assertEquals("false", env(2, "_rt_game_env_debug_enable_v_console"));

        // Debug again from the debug game, in the same mode: it too ends and starts a new handle.
        Object debugHandle = session.game;
        View debugScreen = activity.rootView;
        click(activity, R.id.menu_button);
        click(activity, R.id.menu_debug);
        assertEquals(3, EngineCalls.of("GameSystemJNI.nativeDestroy").size());
        // The debug screen is built anew, and its start button is enabled again.
        assertNotSame(debugScreen, activity.rootView);
        assertTrue(withText(activity.rootView, app.getString(R.string.game_loading_test_view_start)).isEnabled());
        withText(activity.rootView, app.getString(R.string.game_loading_test_view_start)).performClick();
        waitUntil("second debug relaunch", () -> session.game != null && session.game != debugHandle
                && gameState(session) == CocosGameHandleV2.GAME_STATE_PLAYING);

        click(activity, R.id.close_button);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewGamesPluginIsInstalledAndItsScopeQuestionIsAnsweredAndStored() throws Exception {
        // The game's config names a plugin, served with its list entry by the local plugin server,
        // and describes the location scope.
        game = gamePackage("{\"plugins\":{\"box2d\":{\"provider\":\"box2d\",\"version\":\"1.0\"}},"
                + "\"permission\":{\"scope.userLocation\":{\"desc\":\"to find races near you\"}}}");
        // replaceAll drops the root URL's trailing slash, and the dispatcher matches the plugin
        // paths the app builds from this base.
        System.setProperty("hellopink.plugin.url", packages.url("").toString().replaceAll("/$", ""));
        List<String> stages = new ArrayList<>();
        GameSession2 session = launchAndPlay(stages).get().gameViewModel.currentSession;
        // The plugin stage text and box2d_1.0.detail.json under files/plugin show the plugin was
        // installed from the list entry.
        assertTrue(stages.toString(), stages.contains(app.getString(R.string.game_loading_stage_loadPackage_install_plugin_finish)));
        assertTrue(new File(app.getFilesDir(), "plugin/box2d_1.0.detail.json").exists());

        String gameId = session.currentGame.packageName;
        com.cocos.game.CocosGameHandleBase handle = (com.cocos.game.CocosGameHandleBase) ((app.runtime.GameHandleWrapper)
                ((game.bridge.GameHandleWrapper) session.game).gameHandle).handle;
        // The game asks to authorize location, and the dialog's message is the desc the game's
        // config gives for scope.userLocation.
        handle.permissionHost._onJniAuthorize("[\"location\"]", gameId);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("to find races near you", shadowOf(dialog).getMessage().toString());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // nativeOnAuthorize's second argument is JSON whose granted array holds each allowed
        // scope.
        org.json.JSONObject answered = new org.json.JSONObject((String) EngineCalls.of("nativeOnAuthorize").get(0)[1]);
        assertEquals("scope.userLocation", answered.getJSONArray("granted").getString(0));
        com.cocos.game.CocosGameUserManager users = ((game.bridge.UserManagerHolder) GameEnv.getInstance().runtime.getManager("rt_manager_user")).userManager;
        // The answer is stored for this user and game id: 1 for the scope and 1 for the played
        // flag.
        android.os.Bundle record = users.getGameInfo(GameEnv.getInstance().getUserId(), gameId);
        assertEquals(1, record.getInt("scope.userLocation"));
        assertEquals(1, record.getInt(com.cocos.game.CocosGameUserManager.KEY_USER_GAME_PLAYED));

        // Asked again, the stored answer is given without a dialog.
        handle.permissionHost._onJniAuthorize("[\"location\"]", gameId);
        shadowOf(Looper.getMainLooper()).idle();
        // No new dialog was shown, and the second nativeOnAuthorize answers from the stored value.
        assertEquals(dialog, org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, EngineCalls.of("nativeOnAuthorize").size());
    }

    private static View withText(View view, String text) {
        // Depth-first search for the first TextView whose text equals text; it returns null when
        // none matches.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void testModeOptionsPersistShareAndStartTheGame() throws Exception {
        // In test mode the screen waits on its options instead of loading, so finishFlag is a
        // DebugViewModel and nothing has been fetched yet.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, launchIntent(true)).setup().get();
        app.ui.DebugViewModel options = (app.ui.DebugViewModel) activity.finishFlag;
        View share = withText(activity.rootView, app.getString(R.string.game_loading_test_view_share));
        View start = withText(activity.rootView, app.getString(R.string.game_loading_test_view_start));

        options.showFps.set(true);
        options.debuggerEnabled.set(true);
        // Setting showFps writes show_FPS to the sp_account preferences at once.
        assertTrue(app.getSharedPreferences("sp_account", 0).getBoolean("show_FPS", false));

        // A port outside 1024..65535 is refused and nothing loads.
        options.debugPort.set("80");
        start.performClick();
        assertEquals(app.getString(R.string.game_loading_test_view_check_port_invalid),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // No request reached the package server, so the refused port stopped the load.
        assertEquals(0, packages.getRequestCount());

        // On Wi-Fi the debugger address is the device's address and the port.
        options.debugPort.set("9229");
        // A connected Wi-Fi network and a Wi-Fi address are set on the shadows so share can build
        // the debugger address.
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        wifi.setInetAddress(java.net.InetAddress.getByName("192.168.0.7"));
        shadowOf(app.getSystemService(android.net.wifi.WifiManager.class)).setConnectionInfo(wifi);
        share.performClick();
        // share starts a chooser whose EXTRA_INTENT is an ACTION_SEND carrying the debugger-IP
        // text, formatted with the Wi-Fi address and the port.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(app.getString(R.string.game_loading_test_view_debugger_ip, "192.168.0.7", "9229"),
                sent.getStringExtra(Intent.EXTRA_TEXT));

        start.performClick();
        GameSession2 session = activity.gameViewModel.currentSession;
        waitUntil("playing", () -> session.game != null && gameState(session) == CocosGameHandleV2.GAME_STATE_PLAYING);
        // env(0) reads the first game system created in this test, which carries the chosen port
        // and the FPS option; the port is also saved under enable_debugger_port.
        assertEquals("9229", env(0, "_rt_game_env_debug_enable_debugger_port"));
        assertEquals("true", env(0, "_rt_game_env_debug_enable_fps"));
        assertEquals("9229", app.getSharedPreferences("sp_account", 0).getString("enable_debugger_port", null));
    }
}
