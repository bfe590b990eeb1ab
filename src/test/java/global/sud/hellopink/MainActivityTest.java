/*
 * Drives MainActivity under Robolectric against a LoginServer started fresh for each test, whose
 * address reaches the app through the hellopink.login.url system property. The helpers build on
 * one another in order: open() waits until GameEnv holds a runtime, install() writes a small .cpk
 * zip and hands it to that runtime's CocosGamePackageManager, pullDown() and dragGame() replay raw
 * touch sequences on the decor view, and shownTitles() reads the grid back. GameEnv.instance is
 * static state shared by every test in the JVM. Asynchronous answers are awaited by pumping the
 * main looper, not by sleeping alone.
 */
package global.sud.hellopink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.cocos.game.CocosGamePackageManager;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.ui.GameEnv;
import app.ui.GameInfo;
import app.ui.GameItem;
import game.bridge.PackageManagerHolder;
import server.LoginServer;

/**
 * The launcher as Android starts it, logging in against the login stand-in; the games are packages
 * installed through the runtime the login made.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Created anew in startServers and stopped in stopServers; tests read its request count to see
     * how many logins reached it.
     */
    private LoginServer login;

    @Before
    public void startServers() throws Exception {
        login = new LoginServer().start();
        // Must be set before any activity is built; the refused-login test replaces it with
        // another path before building, and that change takes effect.
        System.setProperty("hellopink.login.url", login.loginUrl());
        // Clearing the static instance makes each test's activity log in again instead of reusing
        // a runtime an earlier test left behind.
        GameEnv.instance = null;
    }

    @After
    public void stopServers() throws Exception {
        // Both properties are cleared so one test's login or default-game address cannot carry
        // over into the next; clearing one that was never set does nothing.
        System.clearProperty("hellopink.login.url");
        System.clearProperty("hellopink.default.game.url");
        login.stop();
    }

    /** Runs the main looper until the condition holds (the login and package tasks answer from other threads). */
    static void await(BooleanSupplier condition) {
        // The deadline is ten seconds. The condition is tested before the deadline, so a condition
        // that is already true returns at once without idling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling the paused main looper runs callbacks posted to it, so results other threads
            // post back to the main thread are delivered here; without this the condition could
            // never change.
            shadowOf(Looper.getMainLooper()).idle();
            // Pauses between polls so the loop does not spin while other threads work.
            SystemClock.sleep(5);
        }
    }

    static void idle(long millis) {
        // idleFor advances the looper's simulated clock by millis and runs everything due in that
        // span, so delayed posts and animations complete without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The launcher activity, started and logged in. */
    static MainActivity open() {
        // setup() takes the activity through create, start, resume and visible, as a real launch
        // does; the login begun there answers later, hence the wait for a runtime.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> GameEnv.getInstance().runtime != null);
        return activity;
    }

    static CocosGamePackageManager packages() {
        // Needs a logged-in runtime, so call it only after open(); the manager under this key is
        // cast to PackageManagerHolder to reach its packageManager.
        return ((PackageManagerHolder) GameEnv.getInstance().runtime.getManager("rt_manager_game_package")).packageManager;
    }

    /** Installs a one-file game package under gameId with the title as its extra. */
    static void install(String gameId, String title) throws Exception {
        // The zip goes into the app cache dir, named after gameId, so installing the same id twice
        // overwrites the earlier file.
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), gameId + ".cpk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Two entries: game.config.json with an empty plugins object, and a one-line main.js.
            // That is enough for the install to report success in these tests.
            out.putNextEntry(new ZipEntry("game.config.json"));
            out.write("{\"plugins\":{}}".getBytes("UTF-8"));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("main.js"));
            out.write("console.log('hi')".getBytes("UTF-8"));
            out.closeEntry();
        }
        // The rt_package_* keys give the file path, game id, version "1" and the title as the
        // extra; the grid later shows that extra as the game name.
        Bundle pack = new Bundle();
        pack.putString("rt_package_path", zip.getAbsolutePath());
        pack.putString("rt_package_game_id", gameId);
        pack.putString("rt_package_version", "1");
        pack.putString("rt_package_extra", title);
        // Collects the single outcome: "ok" on success, or the failure's string form, which then
        // appears as the actual value when the assertion below fails.
        List<String> done = new ArrayList<>();
        packages().installPackage(pack, new CocosGamePackageManager.PackageInstallListener() {
            public void onInstallStart() {
            }

            public void onInstallProgress(float progress) {
            }

            public void onInstallSuccess() {
                done.add("ok");
            }

            public void onInstallFailure(Throwable throwable) {
                done.add(String.valueOf(throwable));
            }
        });
        // The listener may answer on another thread, so the looper is pumped until either callback
        // has run.
        await(() -> !done.isEmpty());
        assertEquals("ok", done.get(0));
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and metaState is 0. The event is recycled after
        // dispatch, and the looper is idled so anything the touch posted runs before the next
        // step.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the main content down by 300 px over its empty middle, then waits for the list. */
    static void pullDown(MainActivity activity) {
        View decor = activity.getWindow().getDecorView();
        // Down at y 150, moves to 300 and then 450, and lifts at 450: two 150 px steps that add up
        // to the 300 px pull.
        touch(decor, MotionEvent.ACTION_DOWN, 100, 150);
        touch(decor, MotionEvent.ACTION_MOVE, 100, 300);
        touch(decor, MotionEvent.ACTION_MOVE, 100, 450);
        touch(decor, MotionEvent.ACTION_UP, 100, 450);
        // 300 ms of simulated time lets the reveal finish before callers check visibility.
        idle(300);
    }

    static List<String> shownTitles(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        // Only children gameGridView currently holds are read, so a grid with no children gives an
        // empty list.
        for (int i = 0; i < activity.gameGridView.getChildCount(); i++) {
            titles.add(((TextView) activity.gameGridView.getChildAt(i).findViewById(R.id.game_name)).getText().toString());
        }
        // Sorted so that assertions do not depend on the order of the grid.
        titles.sort(null);
        return titles;
    }

    /** The launcher with the two games installed and the grid pulled down. */
    static MainActivity openGrid() throws Exception {
        MainActivity activity = open();
        install("com.test.pink", "Pink Race");
        install("com.test.snake", "Snake");
        pullDown(activity);
        // allGames reaching 2 means both installed packages were loaded after the pull; the extra
        // 100 ms lets the grid lay its children out.
        await(() -> activity.allGames.size() == 2);
        idle(100);
        return activity;
    }

    @Test
    public void startLogsInAndShowsTheTopBarTabsAndArt() {
        MainActivity activity = open();
        // Exactly one request, so the launch logs in once.
        assertEquals(1, login.server.getRequestCount());
        assertEquals(View.VISIBLE, activity.topBarBg.getVisibility());
        assertEquals(activity.getString(R.string.main_title), activity.topTitle.getText().toString());
        assertEquals(View.VISIBLE, activity.bottomTab.getVisibility());
        // The game tab starts as the active one, so its text carries the highlight colour that the
        // me tab takes in the tab test.
        assertEquals(Color.parseColor("#FF3D5C"), ((TextView) activity.findViewById(R.id.tab_game_text)).getCurrentTextColor());
        assertNotNull(activity.btnScan.getBackground());
        assertNotNull(activity.logoImage.getDrawable());
        // The game list starts INVISIBLE, not GONE, and stays so until a pull.
        assertEquals(View.INVISIBLE, activity.gameListContainer.getVisibility());
        // After login, the user id GameEnv reports is the session id held in SessionIdHolder.
        assertEquals(app.ui.SessionIdHolder.sessionId, GameEnv.getInstance().getUserId());
    }

    @Test
    public void pullingDownShowsTheInstalledGamesAndBackCollapsesThenCloses() throws Exception {
        MainActivity activity = openGrid();
        assertEquals(View.VISIBLE, activity.gameListContainer.getVisibility());
        // Showing the grid hides the bottom tab.
        assertEquals(View.INVISIBLE, activity.bottomTab.getVisibility());
        assertEquals(List.of("Pink Race", "Snake"), shownTitles(activity));

        // The first back collapses the grid instead of closing the activity, and the light status
        // bar flag is set again on the decor view.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle(500);
        assertEquals(View.INVISIBLE, activity.gameListContainer.getVisibility());
        assertEquals(View.VISIBLE, activity.bottomTab.getVisibility());
        // Masking with the flag tests only that bit, so other system UI flags do not affect the
        // check.
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR,
                activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        assertFalse(activity.isFinishing());

        // A second pull shows the grid again and back collapses it again.
        pullDown(activity);
        // Further idle on top of pullDown's own 300 ms before the grid is checked.
        idle(300);
        assertEquals(View.VISIBLE, activity.gameListContainer.getVisibility());
        assertEquals(List.of("Pink Race", "Snake"), shownTitles(activity));
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle(500);
        assertEquals(View.INVISIBLE, activity.gameListContainer.getVisibility());
        assertFalse(activity.isFinishing());

        // With the grid already collapsed, back finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchKeepsMatchingTitlesShowsTheEmptyResultAndClearingShowsAll() throws Exception {
        MainActivity activity = openGrid();
        // Filtering follows the text as it changes: "pi" keeps "Pink Race" and drops "Snake", so
        // the match ignores case.
        activity.etSearch.setText("pi");
        idle(100);
        assertEquals(List.of("Pink Race"), shownTitles(activity));

        activity.etSearch.setText("zz");
        // For a query with no match, the search action shows the grid's empty-result text and
        // hides the grid as GONE.
        activity.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.VISIBLE, activity.tvSearchResultNullGameList.getVisibility());
        assertEquals(View.GONE, activity.gameGridView.getVisibility());

        // Clearing the text shows both games again and hides the empty-result text.
        activity.etSearch.setText("");
        idle(100);
        assertEquals(View.GONE, activity.tvSearchResultNullGameList.getVisibility());
        assertEquals(List.of("Pink Race", "Snake"), shownTitles(activity));

        // The top search field answers the search action with tvSearchResultNull and hides the
        // logo. Clearing it, with no idle, reverses both at once.
        activity.etTopSearch.setText("pink");
        activity.etTopSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.VISIBLE, activity.tvSearchResultNull.getVisibility());
        assertEquals(View.GONE, activity.logoImage.getVisibility());
        activity.etTopSearch.setText("");
        assertEquals(View.GONE, activity.tvSearchResultNull.getVisibility());
        assertEquals(View.VISIBLE, activity.logoImage.getVisibility());
    }

    @Test
    public void tabsSwitchTheHighlightAndContainerAndSettingsOpens() {
        MainActivity activity = open();
        TextView gameText = activity.findViewById(R.id.tab_game_text);
        TextView meText = activity.findViewById(R.id.tab_me_text);

        // The me tab shows meContainer, makes the main content INVISIBLE, moves the highlight to
        // its own text and turns the game text to #909399.
        activity.tabMe.performClick();
        assertEquals(View.VISIBLE, activity.meContainer.getVisibility());
        assertEquals(View.INVISIBLE, activity.mainContentContainer.getVisibility());
        assertEquals(Color.parseColor("#FF3D5C"), meText.getCurrentTextColor());
        assertEquals(Color.parseColor("#909399"), gameText.getCurrentTextColor());

        activity.btnSettings.performClick();
        // getNextStartedActivity takes the recorded intent off the queue, so each intent is
        // checked once.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back on the game tab, meContainer becomes GONE rather than INVISIBLE.
        activity.tabGame.performClick();
        assertEquals(View.GONE, activity.meContainer.getVisibility());
        assertEquals(View.VISIBLE, activity.mainContentContainer.getVisibility());
        assertEquals(Color.parseColor("#FF3D5C"), gameText.getCurrentTextColor());
    }

    /** Long-presses the grid item with that title and drags it onto the delete area or to (100, 100), where the finger lifts. */
    static void dragGame(MainActivity activity, String title, boolean ontoDeleteArea) {
        // If several children share the title, the last one wins. If none matches, item stays null
        // and getLocationOnScreen throws a NullPointerException.
        View item = null;
        for (int i = 0; i < activity.gameGridView.getChildCount(); i++) {
            View child = activity.gameGridView.getChildAt(i);
            if (title.equals(((TextView) child.findViewById(R.id.game_name)).getText().toString())) {
                item = child;
            }
        }
        int[] at = new int[2];
        item.getLocationOnScreen(at);
        View decor = activity.getWindow().getDecorView();
        // The finger goes down 10 px inside the item's top-left corner before the long press, so
        // the drag continues a touch the decor view is already tracking.
        touch(decor, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10);
        // performLongClick returns true only if a long-click listener handled it, so this asserts
        // that grid items answer a long press.
        assertTrue(item.performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        int[] area = new int[2];
        activity.deleteArea.getLocationOnScreen(area);
        // The target is deleteArea's centre in screen coordinates: an area at (0, 1800) sized 1080
        // by 200 gives (540, 1900). Otherwise the finger lifts at the fixed point (100, 100).
        float x = ontoDeleteArea ? area[0] + activity.deleteArea.getWidth() / 2f : 100;
        float y = ontoDeleteArea ? area[1] + activity.deleteArea.getHeight() / 2f : 100;
        touch(decor, MotionEvent.ACTION_MOVE, x, y);
        touch(decor, MotionEvent.ACTION_UP, x, y);
        // Lets the drop settle before callers inspect the grid.
        idle(300);
    }

    @Test
    public void draggingAGameOntoTheDeleteAreaRemovesItAndElsewherePutsItBack() throws Exception {
        MainActivity activity = openGrid();
        // A drop away from the delete area keeps both games, leaves selectedView visible and hides
        // deleteArea again.
        dragGame(activity, "Snake", false);
        assertEquals(List.of("Pink Race", "Snake"), shownTitles(activity));
        assertEquals(View.VISIBLE, activity.selectedView.getVisibility());
        assertEquals(View.GONE, activity.deleteArea.getVisibility());

        // A drop on the delete area removes Snake from the grid and from allGames at once. Removal
        // of the package itself is awaited through the runtime's own listing.
        dragGame(activity, "Snake", true);
        assertEquals(List.of("Pink Race"), shownTitles(activity));
        assertEquals(1, activity.allGames.size());

        await(() -> listed().size() == 1);
        assertEquals(List.of("com.test.pink"), listed());
    }

    /** The game ids the runtime's package manager lists. */
    private static List<String> listed() {
        // ids is filled from each bundle's rt_package_game_id. done gets one entry on success or
        // on failure, so the wait ends either way, and a failure returns an empty list.
        List<String> ids = new ArrayList<>();
        List<Boolean> done = new ArrayList<>();
        packages().listPackage(new CocosGamePackageManager.PackageListListener() {
            public void onListSuccess(Bundle[] bundles) {
                for (Bundle b : bundles) {
                    ids.add(b.getString("rt_package_game_id"));
                }
                done.add(true);
            }

            public void onListFailure(Throwable throwable) {
                done.add(false);
            }
        });
        await(() -> !done.isEmpty());
        return ids;
    }

    private static Intent scanned(MainActivity activity, String contents) {
        // Clicking btnScan must start an activity for result with IntentIntegrator.REQUEST_CODE.
        // The test then feeds RESULT_OK straight back with the contents under SCAN_RESULT, so no
        // scanner runs. The scan intent is returned for inspection.
        ShadowActivity shadow = shadowOf(activity);
        activity.btnScan.performClick();
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, started.requestCode);
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
        return started.intent;
    }

    @Test
    public void aScanLaunchesTheGameAndBeforeLoginLogsInFirst() {
        MainActivity activity = open();
        Intent scan = scanned(activity, "http://127.0.0.1/games/ludo.ssp");
        // The scan intent targets ScanActivity with the SCAN action and the camera, orientation,
        // beep and image extras the launcher sets.
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        assertEquals(0, scan.getIntExtra("SCAN_CAMERA_ID", -1));
        assertTrue(scan.getBooleanExtra("SCAN_ORIENTATION_LOCKED", false));
        assertFalse(scan.getBooleanExtra("BEEP_ENABLED", true));
        assertFalse(scan.getBooleanExtra("BARCODE_IMAGE_ENABLED", true));

        // The scanned link starts GameActivity with request code 1001. The id is "com.sud." plus
        // seven letters, and for this link the title is "ludo", the last path segment without
        // ".ssp".
        ShadowActivity.IntentForResult game = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GameActivity.class.getName(), game.intent.getComponent().getClassName());
        assertEquals(1001, game.requestCode);
        String id = game.intent.getStringExtra("game_id");
        assertTrue(id, id.matches("com\\.sud\\.[a-zA-Z]{7}"));
        assertEquals("http://127.0.0.1/games/ludo.ssp", game.intent.getStringExtra("game_path"));
        assertEquals("ludo", ((GameInfo) game.intent.getSerializableExtra("_game_info")).title);
        // A scanned game is not an installed package, so _game_installed is false.
        assertFalse(game.intent.getBooleanExtra("_game_installed", true));

        // With the runtime dropped, a scan first logs in: nothing starts at once. Once a new
        // runtime exists the launch follows with the same id, so the id is stable for one link,
        // and the server sees a second login.
        GameEnv.getInstance().runtime = null;
        scanned(activity, "http://127.0.0.1/games/ludo.ssp");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        await(() -> GameEnv.getInstance().runtime != null);
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent again = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(id, again.getStringExtra("game_id"));
        assertEquals(2, login.server.getRequestCount());
    }

    @Test
    public void aRefusedLoginLeavesNoRuntimeAndAScanShowsTheErrorInsteadOfLaunching() {
        // The login points at a path the server refuses; after its single request the runtime
        // stays null.
        System.setProperty("hellopink.login.url", login.server.url("/closed").toString());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> login.server.getRequestCount() == 1);
        idle(100);
        assertNull(GameEnv.getInstance().runtime);

        scanned(activity, "http://127.0.0.1/games/ludo.ssp");
        // Without a runtime, the scan ends in a toast starting "login failure", and no game is
        // launched.
        await(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("login failure"));
        assertNull(GameEnv.getInstance().runtime);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void tappingAnInstalledGameOpensItAndTheDefaultGameOpensByItsUrl() throws Exception {
        // The default game address uses the login server's port and is passed through
        // hellopink.default.game.url, which stopServers clears.
        String url = "http://127.0.0.1:" + login.server.getPort() + "/cpk/13/Flappy Bird.ssp";
        System.setProperty("hellopink.default.game.url", url);
        MainActivity activity = open();
        install("tech.sud.default.games.flappybird", "Flappy Bird");
        install("com.test.pink", "Pink Race");
        pullDown(activity);
        await(() -> activity.allGames.size() == 2);
        idle(100);

        activity.etSearch.setText("pink");
        idle(100);
        // The filter leaves one game, so child 0 is that game.
        activity.gameGridView.getChildAt(0).performClick();
        ShadowActivity.IntentForResult pink = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GameActivity.class.getName(), pink.intent.getComponent().getClassName());
        assertEquals(1001, pink.requestCode);
        assertEquals("com.test.pink", ((GameInfo) pink.intent.getSerializableExtra("_game_info")).packageName);
        // An installed game launches with _game_installed true and its package name in the
        // GameInfo.
        assertTrue(pink.intent.getBooleanExtra("_game_installed", false));

        activity.etSearch.setText("flappy");
        idle(100);
        activity.gameGridView.getChildAt(0).performClick();
        // For this id the launch carries the configured default-game address as game_path and the
        // package id as game_id.
        Intent flappy = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(url, flappy.getStringExtra("game_path"));
        assertEquals("tech.sud.default.games.flappybird", flappy.getStringExtra("game_id"));
        assertEquals("Flappy Bird", ((GameInfo) flappy.getSerializableExtra("_game_info")).title);
    }
}
