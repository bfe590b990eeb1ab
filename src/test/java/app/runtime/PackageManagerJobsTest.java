/*
 * Robolectric tests of game package jobs through the package manager that a fresh GameRuntimeImpl
 * returns for "rt_manager_game_package": list, download, install, remove, info and game config,
 * and cancellation. Each helper starts one asynchronous job with a listener that logs into events,
 * then await polls until the expected entry appears. writeInstalled fakes an installed package on
 * disk in the app/<id>/<version> and app/<id>/detail.json layout that the list and info assertions
 * read. await and zip are static and package-visible, so CoreAndPluginJobsTest reuses them.
 */
package app.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.cocos.game.CocosGameConfigV2;
import com.cocos.game.CocosGamePackageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game package jobs through PackageManagerImpl as GameRuntimeImpl creates it: list, download
 * from a local server, install, remove, package info and game config.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageManagerJobsTest {
    private Context context;
    private GameRuntimeImpl runtime;
    private CocosGamePackageManager manager;
    private MockWebServer server;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        runtime = new GameRuntimeImpl(context, null);
        manager = (CocosGamePackageManager) runtime.getManager("rt_manager_game_package", null);
        server = new MockWebServer();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Polls the condition for up to ten seconds and then fails with "timed out". Each round idles
     * the Robolectric main looper so callbacks posted there run, then sleeps 10 ms so background
     * threads can progress. The condition is checked first, so one that already holds returns
     * without idling.
     */
    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Arguments are name/text pairs, so zip("a", "x", "b", "y") makes entries a and b, and an odd
     * count throws at nameAndText[i + 1]. The bytes are read only after try-with-resources has
     * closed the stream, which writes the zip's central directory.
     */
    public static byte[] zip(String... nameAndText) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < nameAndText.length; i += 2) {
                out.putNextEntry(new ZipEntry(nameAndText[i]));
                out.write(nameAndText[i + 1].getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private void writeInstalled(String id, String version, String title) {
        File appDir = new File(context.getFilesDir(), "app/" + id);
        new File(appDir, version).mkdirs();
        // The version directory is created empty; detail.json is a JSON object holding the
        // version, the game id and the extra title.
        RuntimeUtils.writeStringToFile(new File(appDir, "detail.json"),
                "{\"rt_package_version\":\"" + version + "\",\"rt_package_game_id\":\"" + id + "\",\"rt_package_extra\":\"" + title + "\"}");
    }

    private Bundle[] list() throws Exception {
        final Bundle[][] result = new Bundle[1][];
        manager.listPackage(new CocosGamePackageManager.PackageListListener() {
            @Override
            public void onListSuccess(Bundle[] gamePackages) {
                result[0] = gamePackages;
            }

            @Override
            public void onListFailure(Throwable throwable) {
                events.add("list failure " + throwable);
            }
        });
        await(() -> result[0] != null);
        return result[0];
    }

    /**
     * Progress is logged at most once, however many callbacks arrive, so event order checks stay
     * stable. The helper waits for success or any "failure" entry and returns null when the
     * download failed.
     */
    private String download(String url, String md5) throws Exception {
        final String[] path = new String[1];
        Bundle pack = new Bundle();
        pack.putString("rt_package_url", url);
        pack.putString("rt_package_hash", md5);
        manager.downloadPackage(pack, new CocosGamePackageManager.PackageDownloadListener() {
            @Override
            public void onDownloadStart() {
                events.add("start");
            }

            @Override
            public void onDownloadRetry(int retry) {
                events.add("retry");
            }

            @Override
            public void onDownloadSuccess(String downloadPath) {
                path[0] = downloadPath;
                events.add("success");
            }

            @Override
            public void onDownloadFailure(Throwable throwable) {
                events.add("failure " + throwable.getMessage());
            }

            @Override
            public void onDownloadProgress(long totalSize, long downloadSize) {
                if (!events.contains("progress")) {
                    events.add("progress");
                }
            }
        });
        await(() -> events.contains("success") || events.stream().anyMatch(e -> e.startsWith("failure")));
        return path[0];
    }

    private void install(Bundle pack) throws Exception {
        manager.installPackage(pack, installListener());
        // Waits for either install outcome so a failing install ends the wait instead of timing
        // out.
        await(() -> events.contains("installed") || events.stream().anyMatch(e -> e.startsWith("install failure")));
    }

    private CocosGamePackageManager.PackageInstallListener installListener() {
        return new CocosGamePackageManager.PackageInstallListener() {
            @Override
            public void onInstallStart() {
            }

            @Override
            public void onInstallSuccess() {
                events.add("installed");
            }

            @Override
            public void onInstallFailure(Throwable throwable) {
                events.add("install failure " + throwable);
            }

            @Override
            public void onInstallProgress(float progress) {
            }
        };
    }

    @Test
    public void listsTheInstalledPackagesWithIdVersionAndTitle() throws Exception {
        writeInstalled("flappy", "3", "Flappy Bird");
        writeInstalled("snake", "1", "Snake");

        Bundle[] packages = list();

        assertEquals(2, packages.length);
        // The listing order is not fixed, so the flappy entry is chosen by id.
        Bundle flappy = "flappy".equals(packages[0].getString("rt_package_game_id")) ? packages[0] : packages[1];
        assertEquals("3", flappy.getString("rt_package_version"));
        assertEquals("Flappy Bird", flappy.getString("rt_package_extra"));
    }

    @Test
    public void downloadsAndInstallsAPackageThatThenLists() throws Exception {
        byte[] body = zip("game.config.json", "{\"plugins\":{}}", "main.js", "console.log(1)");
        // the server does not give the total length
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)).setHeader("Content-Range", "bytes 0-" + (body.length - 1) + "/*"));

        // md5OfFile needs a file, so the served bytes are written to a temp file to compute the
        // expected hash.
        String path = download(server.url("/cpk/13/flappy.cpk").toString(), RuntimeUtils.md5OfFile(writeTemp(body)));
        assertEquals("start", events.get(0));
        assertTrue(events.toString(), events.contains("progress"));
        Bundle pack = new Bundle();
        pack.putString("rt_package_path", path);
        pack.putString("rt_package_game_id", "flappy");
        pack.putString("rt_package_version", "4");
        pack.putString("rt_package_extra", "Flappy Bird");
        // The version given at install (4) names the content directory app/flappy/4.
        install(pack);

        assertEquals("console.log(1)", RuntimeUtils.readFileToString(new File(context.getFilesDir(), "app/flappy/4/main.js")));
        Bundle[] packages = list();
        assertEquals(1, packages.length);
        assertEquals("4", packages[0].getString("rt_package_version"));
    }

    private File writeTemp(byte[] body) throws Exception {
        File file = new File(context.getCacheDir(), "expected.bin");
        java.nio.file.Files.write(file.toPath(), body);
        return file;
    }

    @Test
    public void aWrongMd5FailsTheDownload() throws Exception {
        server.enqueue(new MockResponse().setBody("not the package"));

        // A hash that does not match the served body makes the download fail, so no path is
        // returned.
        assertNull(download(server.url("/cpk/13/other.cpk").toString(), "00000000000000000000000000000000"));

        String last = events.get(events.size() - 1);
        assertTrue(last, last.startsWith("failure"));
        assertFalse(events.contains("success"));
    }

    private CocosGamePackageManager.PackageRemoveListener removeListener() {
        return new CocosGamePackageManager.PackageRemoveListener() {
            @Override
            public void onRemoveSuccess() {
                events.add("removed");
            }

            @Override
            public void onRemoveFailure(Throwable throwable) {
                events.add("remove failure " + throwable.getMessage());
            }
        };
    }

    @Test
    public void removeDeletesThePackageAndAnUnknownIdFails() throws Exception {
        writeInstalled("flappy", "3", "Flappy Bird");
        CocosGamePackageManager.PackageRemoveListener listener = removeListener();

        // Each removal is awaited alone so the two outcomes are logged in a fixed order; the
        // unknown id fails with "game package not exists".
        manager.removePackage("flappy", listener);
        await(() -> events.size() == 1);
        manager.removePackage("nothing", listener);
        await(() -> events.size() == 2);

        assertEquals("removed", events.get(0));
        assertEquals("remove failure game package not exists", events.get(1));
        assertFalse(new File(context.getFilesDir(), "app/flappy").exists());
        assertEquals(0, list().length);
    }

    @Test
    public void packageInfoCanBeChangedAndTheGameConfigIsRead() throws Exception {
        writeInstalled("flappy", "3", "Flappy Bird");
        // Plugins are keyed by name with a provider and version; permissions are keyed by scope
        // with a desc, which getGameConfig maps to the scope's string.
        RuntimeUtils.writeStringToFile(new File(context.getFilesDir(), "app/flappy/3/game.config.json"),
                "{\"plugins\":{\"physics\":{\"provider\":\"box2d\",\"version\":\"1.0\"}},\"permission\":{\"scope.userLocation\":{\"desc\":\"where\"}}}");

        Bundle extra = new Bundle();
        extra.putString("rt_package_extra", "Flappy 2");
        // setPackageInfo replaces the extra; getPackageInfo then returns it together with
        // rt_package_content_path for the installed version directory.
        assertTrue(manager.setPackageInfo("flappy", extra));
        Bundle info = manager.getPackageInfo("flappy");
        CocosGameConfigV2 config = manager.getGameConfig("flappy");

        assertEquals("Flappy 2", info.getString("rt_package_extra"));
        assertEquals(new File(context.getFilesDir(), "app/flappy/3").getAbsolutePath(), info.getString("rt_package_content_path"));
        assertEquals("box2d", config.plugins()[0].getString("provider"));
        assertEquals("where", config.permissions().getString("scope.userLocation"));
        assertNull(manager.getPackageInfo("nothing"));

        // Installed as one file (not extract mode), the package holds the config as a zip entry.
        Bundle pack = new Bundle();
        pack.putString("rt_package_path", writeTemp(zip("game.config.json",
                "{\"plugins\":{\"physics\":{\"provider\":\"box2d\"}},\"permission\":{\"scope.camera\":{\"desc\":\"scan\"}}}")).getAbsolutePath());
        pack.putString("rt_package_game_id", "snake");
        pack.putString("rt_package_version", "1");
        // Not extracted, the package stays one file, and getGameConfig reads game.config.json from
        // inside the zip.
        pack.putBoolean("rt_package_is_extract_mode", false);
        install(pack);
        CocosGameConfigV2 packed = manager.getGameConfig("snake");
        assertEquals("box2d", packed.plugins()[0].getString("provider"));
        assertEquals("scan", packed.permissions().getString("scope.camera"));
    }

    @Test
    public void cancelStopsTheQueuedInstallAndRemove() throws Exception {
        writeInstalled("flappy", "3", "Flappy Bird");
        java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
        // The latch parks a task on the runtime executor, so the install and remove below queue
        // behind it and are still pending when cancel runs.
        runtime.executor.submit(() -> {
            busy.await();
            return null;
        });
        Bundle pack = new Bundle();
        pack.putString("rt_package_path", writeTemp(zip("main.js", "1")).getAbsolutePath());
        pack.putString("rt_package_game_id", "snake");
        pack.putString("rt_package_version", "1");

        manager.installPackage(pack, installListener());
        manager.removePackage("flappy", removeListener());
        // Cancel comes before the latch is released; the assertion that follows has no await, so
        // both failures must already be reported.
        manager.cancelPackageRequest();
        busy.countDown();

        assertEquals("[install failure java.lang.Throwable: installation cancelled, remove failure removing cancelled]", events.toString());
        // Neither cancelled job touched disk: the old package stays and the new one was never
        // extracted.
        assertTrue(new File(context.getFilesDir(), "app/flappy/3").exists());
        assertFalse(new File(context.getFilesDir(), "app/snake/1/main.js").exists());
    }
}
