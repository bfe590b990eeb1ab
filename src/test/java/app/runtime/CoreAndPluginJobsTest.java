/*
 * Robolectric tests that drive a fresh GameRuntimeImpl through core loading, the core, plugin and
 * user managers, and game handle creation, against a MockWebServer bound to loopback on a free
 * port. Managers are fetched by string key through getManager and cast to their interfaces.
 * Listeners report into the shared events list or into one-element arrays, and the await borrowed
 * from PackageManagerJobsTest polls them while idling the main looper. Within a test the calls
 * must run in order: a download finishes before its reported path is handed to install, and
 * install comes before list and remove. Packages are built in memory with the shared zip helper.
 */
package app.runtime;

import static app.runtime.PackageManagerJobsTest.await;
import static app.runtime.PackageManagerJobsTest.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.cocos.game.CocosGameCoreHandle;
import com.cocos.game.CocosGameCoreManager;
import com.cocos.game.CocosGameHandleV2;
import com.cocos.game.CocosGamePluginManagerV2;
import com.cocos.game.CocosGameRuntimeV2;
import com.cocos.game.CocosGameUserManager;
import com.cocos.game.EngineJobTest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Core loading and the core, plugin and user managers of GameRuntimeImpl, against a local server
 * and files the test makes; and a game handle made through createGameHandle.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreAndPluginJobsTest extends EngineJobTest {
    private Context context;
    private GameRuntimeImpl runtime;
    private MockWebServer server;
    /**
     * Per-test log of listener callbacks as short strings; assertions check both order and exact
     * text, so each callback adds one recognisable entry. JUnit makes a new test instance per
     * method, so the list always starts empty.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The user manager's records go through RuntimeUtils' application context, a static that
        // an earlier test class in the same sandbox may have set to its own application.
        RuntimeUtils.appContext = null;
        runtime = new GameRuntimeImpl(context, null);
        server = new MockWebServer();
        // Port 0 lets the OS choose a free port; server.url later builds request URLs from this
        // host and that port.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        // Shutting down after each test frees the port and drops any dispatcher or queued
        // responses, so nothing leaks into the next test.
        server.shutdown();
    }

    /**
     * Success stores the handle in slot 0 of the caller's array; failure logs the message. The
     * callers read loaded[0] straight after loadCore without await, so for these cases the
     * listener must already have been called when loadCore returns.
     */
    private CocosGameRuntimeV2.CoreLoadListener coreListener(final CocosGameCoreHandle[] loaded) {
        return new CocosGameRuntimeV2.CoreLoadListener() {
            @Override
            public void onSuccess(CocosGameCoreHandle handle) {
                loaded[0] = handle;
            }

            @Override
            public void onFailure(Throwable error) {
                events.add("failure " + error.getMessage());
            }
        };
    }

    @Test
    public void loadsTheStaticCoreWithTheAppClassLoader() {
        CocosGameCoreHandle[] loaded = new CocosGameCoreHandle[1];
        // Fetched before loadCore so the last assertion can check that loading hands its handle to
        // this package manager.
        PackageManagerImpl packages = (PackageManagerImpl) runtime.getManager("rt_manager_game_package", null);

        // With null options the static core is loaded: the assertions expect
        // CocosGameCoreHandleImpl from the test's own class loader, with core assets at
        // "rt-assets:/".
        runtime.loadCore(null, coreListener(loaded));

        assertEquals("com.cocos.game.CocosGameCoreHandleImpl", loaded[0].getClass().getName());
        assertSame(getClass().getClassLoader(), loaded[0].getClass().getClassLoader());
        assertEquals("rt-assets:/", loaded[0].getCoreAssetsPath());
        // assertSame requires the very same instance, not an equal one, in the package manager's
        // coreHandle field.
        assertSame(loaded[0], packages.coreHandle);
    }

    @Test
    public void aCoreWhoseDetailHashDiffersFailsToLoad() {
        File root = new File(context.getFilesDir(), "core/1.0");
        root.mkdirs();
        // The detail array holds, in order, name, version, file list, per-file hashes, per-file
        // sizes and a description, the same layout the download test builds. The rt_core_hash
        // option below is not the md5 of this text, so loading stops with "detail.json: Hash
        // error" and onSuccess never runs.
        RuntimeUtils.writeStringToFile(new File(root, "detail.json"), "[\"core\",\"1.0\",[\"classes.jar\"],[\"x\"],[1],\"one\"]");
        RuntimeUtils.writeStringToFile(new File(root, "classes.jar"), "jar");
        Bundle options = new Bundle();
        options.putString("rt_core_root_path", root.getAbsolutePath());
        options.putString("rt_core_hash", "0123456789abcdef0123456789abcdef");
        CocosGameCoreHandle[] loaded = new CocosGameCoreHandle[1];

        runtime.loadCore(options, coreListener(loaded));

        assertNull(loaded[0]);
        assertEquals("failure detail.json: Hash error", events.get(0));
    }

    @Test
    public void downloadsInstallsListsAndRemovesACore() throws Exception {
        // The native library path includes the device ABI, so the served detail and the check
        // after install must both use the same value.
        String abi = Build.CPU_ABI;
        String js = "var core = 1;";
        // The library ships zipped; after install the assertion expects the extracted libcocos.so
        // without the .zip suffix.
        byte[] so = zip("libcocos.so", "elf");
        File soFile = new File(context.getCacheDir(), "so.zip");
        java.nio.file.Files.write(soFile.toPath(), so);
        // The three inner arrays line up by index: core.js pairs with md5 of js and js.length(),
        // the zipped library with its file md5 and so.length. For this ASCII script, js.length()
        // equals its byte count.
        String detail = new JSONArray().put("core").put("2.5.18")
                .put(new JSONArray().put("core.js").put("libs/" + abi + "/libcocos.so.zip"))
                .put(new JSONArray().put(RuntimeUtils.md5OfString(js)).put(RuntimeUtils.md5OfFile(soFile)))
                .put(new JSONArray().put(js.length()).put(so.length)).put("release").toString();
        // A dispatcher answers by path instead of a queue because the download makes several
        // requests (the detail, then each listed file). Every path that is neither the detail nor
        // core.js gets the zipped library bytes.
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                String path = request.getPath();
                if (path.endsWith("detail.json")) {
                    return new MockResponse().setBody(detail);
                }
                if (path.endsWith("core.js")) {
                    return new MockResponse().setBody(js);
                }
                return new MockResponse().setBody(new Buffer().write(so));
            }
        });
        CocosGameCoreManager cores = (CocosGameCoreManager) runtime.getManager("rt_manager_core", null);
        final String[] detailPath = new String[1];
        Bundle request = new Bundle();
        request.putString("rt_core_url", server.url("/core/2.5.18/detail.json").toString());
        // Unlike the 1.0 test, this hash is the md5 of the exact detail text served, so the detail
        // check passes.
        request.putString("rt_core_hash", RuntimeUtils.md5OfString(detail));

        cores.downloadCore(request, new CocosGameCoreManager.CoreDownloadListener() {
            @Override
            public void onDownloadStart() {
                events.add("start");
            }

            @Override
            public void onDownloadProgress(long downloaded, long total) {
            }

            @Override
            public void onDownloadRetry(int retry) {
            }

            @Override
            public void onDownloadSuccess(String path) {
                detailPath[0] = path;
            }

            @Override
            public void onDownloadFailure(Throwable error) {
                events.add("failure " + error);
            }
        });
        // Waits for success, or for a second event after "start", which could only be a failure;
        // the next assertion proves no failure was logged.
        await(() -> detailPath[0] != null || events.size() > 1);
        assertEquals("[start]", events.toString());
        // The success path is the downloaded detail.json; its sibling core.js must carry the
        // served script.
        assertEquals(js, RuntimeUtils.readFileToString(new File(new File(detailPath[0]).getParent(), "core.js")));

        Bundle install = new Bundle();
        // Install takes the detail.json path reported by the download.
        install.putString("rt_core_path", detailPath[0]);
        cores.installCore(install, new CocosGameCoreManager.CoreInstallListener() {
            @Override
            public void onInstallStart() {
            }

            @Override
            public void onInstallProgress(float progress) {
            }

            @Override
            public void onInstallSuccess() {
                events.add("installed");
            }

            @Override
            public void onInstallFailure(Throwable error) {
                events.add("install failure " + error);
            }
        });
        // events[0] is "start", so a second entry is the install outcome.
        await(() -> events.size() > 1);
        assertEquals("installed", events.get(1));
        // Installed under filesDir/core/<version>, the layout the 1.0 test builds by hand.
        File installed = new File(context.getFilesDir(), "core/2.5.18");
        assertTrue(new File(installed, "libs/" + abi + "/libcocos.so").exists());
        // The description, the last item of the detail array, is read back as
        // rt_core_version_desc.
        assertEquals("release", cores.getCoreInfo("2.5.18").getString("rt_core_version_desc"));

        // A Bundle[1][] holder lets the anonymous listener publish the array it receives.
        final Bundle[][] listed = new Bundle[1][];
        cores.listCore(new CocosGameCoreManager.CoreListListener() {
            @Override
            public void onListSuccess(Bundle[] list) {
                listed[0] = list;
            }

            @Override
            public void onListFailure(Throwable error) {
                events.add("list failure " + error);
            }
        });
        await(() -> listed[0] != null);
        assertEquals("2.5.18", listed[0][0].getString("rt_core_version"));

        cores.removeCore("2.5.18", new CocosGameCoreManager.CoreRemoveListener() {
            @Override
            public void onRemoveSuccess() {
                events.add("removed");
            }

            @Override
            public void onRemoveFailure(Throwable error) {
                events.add("remove failure " + error);
            }
        });
        // "start" and "installed" are already logged, so a third entry is the remove outcome.
        await(() -> events.size() > 2);
        assertEquals("removed", events.get(2));
        assertFalse(installed.exists());
    }

    /**
     * Failures are logged by simple class name only, so the cancellation test can match
     * "CancellationException" exactly.
     */
    private CocosGamePluginManagerV2.PluginUninstallListener pluginUninstall() {
        return new CocosGamePluginManagerV2.PluginUninstallListener() {
            @Override
            public void onUninstallSuccess() {
                events.add("uninstalled");
            }

            @Override
            public void onUninstallFailure(Throwable error) {
                events.add("uninstall failure " + error.getClass().getSimpleName());
            }
        };
    }

    /**
     * Success stores the package path in slot 0 of the caller's array; failure logs the simple
     * class name of the error.
     */
    private CocosGamePluginManagerV2.PluginDownloadListener pluginDownload(final String[] path) {
        return new CocosGamePluginManagerV2.PluginDownloadListener() {
            @Override
            public void onPluginDownloadStart(Bundle bundle) {
            }

            @Override
            public void onPluginDownloadProgress(Bundle bundle, long downloaded, long total) {
            }

            @Override
            public void onPluginDownloadRetry(Bundle bundle, int retry) {
            }

            @Override
            public void onPluginDownloadSuccess(Bundle bundle, String packagePath) {
                path[0] = packagePath;
            }

            @Override
            public void onPluginDownloadFailure(Bundle bundle, Throwable error) {
                events.add("download failure " + error.getClass().getSimpleName());
            }
        };
    }

    @Test
    public void downloadsInstallsListsAndUninstallsAPlugin() throws Exception {
        byte[] body = zip("plugin.js", "var box2d = 1;");
        // One queued response serves the single download request.
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        CocosGamePluginManagerV2 plugins = (CocosGamePluginManagerV2) runtime.getManager("rt_manager_plugin", null);
        Bundle info = new Bundle();
        info.putString("provider", "box2d");
        info.putString("version", "1.0");
        // The assertions show provider and version together naming the install: directory
        // box2d_1.0 and record box2d_1.0.detail.json.
        info.putString("rt_plugin_package_url", server.url("/plugin/1/box2d_1.0.zip").toString());
        final String[] path = new String[1];

        plugins.downloadPluginPackage(info, pluginDownload(path));
        await(() -> path[0] != null);
        // The same bundle, now carrying the downloaded path, drives install, and later info lookup
        // and uninstall.
        info.putString("rt_plugin_package_path", path[0]);
        plugins.installPluginPackage(info, new CocosGamePluginManagerV2.PluginInstallListener() {
            @Override
            public void onInstallStart(Bundle bundle) {
            }

            @Override
            public void onInstallProgress(Bundle bundle, int progress) {
            }

            @Override
            public void onInstallSuccess(Bundle bundle) {
                events.add("installed");
            }

            @Override
            public void onInstallFailure(Bundle bundle, Throwable error) {
                events.add("install failure " + error);
            }
        });
        await(() -> !events.isEmpty());

        assertEquals("[installed]", events.toString());
        File pluginDir = new File(context.getFilesDir(), "plugin");
        assertEquals("var box2d = 1;", RuntimeUtils.readFileToString(new File(pluginDir, "box2d_1.0/plugin.js")));
        // The record keeps the md5 of the downloaded package file as rt_plugin_package_hash.
        assertEquals(RuntimeUtils.md5OfFile(new File(path[0])),
                RuntimeUtils.readJsonFile(new File(pluginDir, "box2d_1.0.detail.json")).getString("rt_plugin_package_hash"));
        // Plugin info reports the extracted directory, not the downloaded zip.
        assertEquals(new File(pluginDir, "box2d_1.0").getAbsolutePath(), plugins.getPluginInfo(info).getString("rt_plugin_package_path"));

        final Bundle[][] listed = new Bundle[1][];
        plugins.listPlugin(new CocosGamePluginManagerV2.PluginListListener() {
            @Override
            public void onListSuccess(Bundle[] list) {
                listed[0] = list;
            }

            @Override
            public void onListFailure(Throwable error) {
                events.add("list failure " + error);
            }
        });
        await(() -> listed[0] != null);
        assertEquals(1, listed[0].length);
        assertEquals("box2d", listed[0][0].getString("provider"));
        assertEquals("1.0", listed[0][0].getString("version"));

        plugins.uninstallPluginPackage(info, pluginUninstall());
        // events[0] is "installed", so a second entry is the uninstall outcome.
        await(() -> events.size() > 1);
        assertEquals("uninstalled", events.get(1));
        assertNull(plugins.getPluginInfo(info));
    }

    @Test
    public void anUnknownPluginHasNoInfoAndACancelledDownloadOrUninstallFails() throws Exception {
        // The two-second header delay keeps the download in flight so the cancel below arrives
        // first.
        server.enqueue(new MockResponse().setBody("slow").setHeadersDelay(2, java.util.concurrent.TimeUnit.SECONDS));
        CocosGamePluginManagerV2 plugins = (CocosGamePluginManagerV2) runtime.getManager("rt_manager_plugin", null);
        Bundle info = new Bundle();
        info.putString("provider", "nothing");
        info.putString("rt_plugin_package_url", server.url("/plugin/1/nothing.zip").toString());
        final String[] path = new String[1];

        assertNull(plugins.getPluginInfo(info));
        plugins.downloadPluginPackage(info, pluginDownload(path));
        // The assertion below runs without await or looper idling, so the cancelled download must
        // already have reported failure when cancelPluginRequest returns.
        plugins.cancelPluginRequest();

        assertEquals("[download failure CancellationException]", events.toString());
        assertNull(path[0]);

        // An uninstall of this unknown plugin is cancelled the same way and must also fail before
        // the next assertion.
        plugins.uninstallPluginPackage(info, pluginUninstall());
        plugins.cancelPluginRequest();
        assertEquals("uninstall failure CancellationException", events.get(1));
    }

    @Test
    public void removingAUsersGameDeletesItsFolders() throws Exception {
        CocosGameUserManager users = (CocosGameUserManager) runtime.getManager("rt_manager_user", null);
        // Paths are asked for by user id and game id; the test creates the folders itself.
        Bundle paths = users.getGameDataPaths("7", "flappy");
        File data = new File(paths.getString("rt_user_game_data_path"));
        File temp = new File(paths.getString("rt_user_game_temp_path"));
        // Both folders must be newly created; with && a failed first mkdirs skips the second and
        // fails the assertion.
        assertTrue(data.mkdirs() && temp.mkdirs());
        RuntimeUtils.writeStringToFile(new File(data, "localstorage"), "saved");
        Bundle info = new Bundle();
        // A scope setting stored with the game info; after removal it must survive alongside the
        // added rt_user_game_removed flag.
        info.putInt("scope.camera", 1);
        assertTrue(users.setGameInfo("7", "flappy", info));

        users.removeGame("7", "flappy", new CocosGameUserManager.UserRemoveGameListener() {
            @Override
            public void onSuccess() {
                events.add("removed");
            }

            @Override
            public void onFailure(Throwable error) {
                events.add("failure " + error);
            }
        });
        await(() -> !events.isEmpty());

        assertEquals("[removed]", events.toString());
        assertFalse(data.exists());
        assertFalse(temp.exists());
        Bundle game = users.getGameInfo("7", "flappy");
        assertEquals(1, game.getInt("rt_user_game_removed"));
        assertEquals(1, game.getInt("scope.camera"));
    }

    @Test
    public void createsAGameHandleOnTheLoadedCore() {
        CocosGameCoreHandle[] loaded = new CocosGameCoreHandle[1];
        // The static core loads before loadCore returns, as in the first test, so loaded[0] is
        // ready to use.
        runtime.loadCore(null, coreListener(loaded));
        final CocosGameHandleV2[] handle = new CocosGameHandleV2[1];
        Bundle extras = new Bundle();
        extras.putString("rt_game_user_id", "7");

        // The assertions follow with no await, so creation must report back before
        // createGameHandle returns.
        runtime.createGameHandle(context, extras, loaded[0], new CocosGameRuntimeV2.GameHandleCreateListener() {
            @Override
            public void onSuccess(CocosGameHandleV2 created) {
                handle[0] = created;
            }

            @Override
            public void onFailure(Throwable error) {
                events.add("failure " + error);
            }
        });

        assertEquals("[]", events.toString());
        assertTrue(handle[0] instanceof GameHandleWrapper);
        // The wrapper's handle field holds the engine's own CocosGameHandleImpl.
        assertNotNull(((GameHandleWrapper) handle[0]).handle);
        assertEquals("com.cocos.game.CocosGameHandleImpl", ((GameHandleWrapper) handle[0]).handle.getClass().getName());
    }
}
