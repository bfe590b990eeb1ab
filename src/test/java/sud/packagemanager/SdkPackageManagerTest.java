/*
 * Tests of CocosPackageManager against a runtime started in setUp and a MockWebServer on loopback,
 * both rebuilt for each test. request() shapes a DownloadRequest for the server, and listener()
 * records PackageListener results as strings in events, which await polls. The first test
 * downloads a built zip with its real md5 and then loads it from the cache. The second declares
 * its own fixed md5 and expects a failure with nothing kept. The third seeds 13 package records
 * with their app directories and trims the cache.
 */
package sud.packagemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.download.PackageStore;
import cache.ExternalCacheProvider;
import app.packages.PackageListener;
import app.runtime.RuntimeUtils;
import app.ui.CompositeCallback;
import engine.GameResult;
import engine.RuntimeLoadCallback;
import game.GamePackage;
import game.bridge.PackageManagerHolder;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import request.DownloadRequest;
import request.PackageLoadType;
import scheduler.TaskScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's game-package manager for Cocos games over the runtime the launcher creates: a package
 * is downloaded from a local server, md5-checked and installed into the runtime, then loaded from
 * the cache; the cache keeps 10 packages and removes the rest from the runtime.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkPackageManagerTest {
    private Context context;
    private MockWebServer server;
    private CocosPackageManager manager;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Each test is a new app process: the runtime's cached application context starts unset.
        RuntimeUtils.appContext = null;
        server = new MockWebServer();
        // Port 0 lets the system choose a free port; request() reads the actual URL back from the
        // server.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Every test starts the runtime anew, and any failure it reports fails the test.
        TaskScheduler.schedule(context, null, new CompositeCallback(2, new RuntimeLoadCallback() {
            @Override
            public void onSuccess(GameResult result) {
            }

            @Override
            public void onFailure(Throwable throwable) {
                fail(String.valueOf(throwable));
            }
        }));
        manager = new CocosPackageManager(context, new PackageStore(context));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static byte[] gamePackage() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("game.config.json"));
            out.write("{}".getBytes("UTF-8"));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("main.js"));
            out.write("console.log('game')".getBytes("UTF-8"));
            out.closeEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * gameId is the decimal form of mgId. The URL points at the mock server, which answers
     * requests in enqueue order whatever the path.
     */
    private DownloadRequest request(long mgId, String version, String md5) {
        DownloadRequest request = new DownloadRequest();
        request.mgId = mgId;
        request.gameId = String.valueOf(mgId);
        request.engineType = 2;
        request.loadType = PackageLoadType.LoadMGPackageGamePackage;
        request.url = server.url("/cpk/" + mgId + "/game.cpk").toString();
        request.version = version;
        request.md5 = md5;
        return request;
    }

    private PackageListener listener() {
        return new PackageListener() {
            @Override
            public void onSuccess(String path, long totalSize) {
                events.add("success " + totalSize);
            }

            @Override
            public void onFailure(int code, String message) {
                events.add("failure " + code + " " + message);
            }
        };
    }

    /**
     * Polls until done holds, draining the main looper each round, and fails after 10 seconds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * The md5 test expects null here for a package that was never installed.
     */
    private Bundle installed(String gameId) {
        return ((PackageManagerHolder) TaskScheduler.runtime.getManager("rt_manager_game_package")).packageManager.getPackageInfo(gameId);
    }

    @Test
    public void aDownloadedPackageIsInstalledAndThenLoadsFromTheCache() throws Exception {
        byte[] zip = gamePackage();
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip)));
        // The declared md5 is the digest of the exact bytes served, in the hex form that
        // RuntimeUtils.toHex gives, so the check is meant to pass.
        String md5 = RuntimeUtils.toHex(java.security.MessageDigest.getInstance("MD5").digest(zip));
        List<String> loads = new ArrayList<>();
        manager.loadPackage(2, 42, "1.0.0.3", (path, success, cached) -> loads.add(success + " " + cached));
        // The callback has already run when loadPackage returns: before any download it reports
        // success false with cached true.
        assertEquals("false true", loads.get(0));

        manager.downloadPackage(request(42, "1.0.0.3", md5), listener());
        // downloadPackage reports later, so the test polls until the listener has added an event.
        await(() -> !events.isEmpty());

        assertEquals("success " + zip.length, events.get(0));
        assertEquals("1.0.0.3", installed("42").getString("rt_package_version"));
        manager.loadPackage(2, 42, "1.0.0.3", (path, success, cached) -> loads.add(success + " " + cached + " " + path));
        // After the install, the load again answers at once, now successful and cached, with a
        // path under rootDir. loads.get(1) is the assert message, so a mismatch shows the actual
        // string.
        assertTrue(loads.get(1), loads.get(1).startsWith("true true " + manager.rootDir));
    }

    @Test
    public void aPackageWithAnotherMd5IsDeletedAndFails() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(gamePackage())));

        manager.downloadPackage(request(43, "1.0.0.1", "00000000000000000000000000000000"), listener());
        await(() -> !events.isEmpty());

        assertEquals("failure -10200 package flaw", events.get(0));
        assertNull(installed("43"));
        // "" is the default for a missing key, so this checks that no record was kept for 43.
        assertEquals("", manager.storage.prefs.getString("43", ""));
    }

    @Test
    public void theCacheKeepsTenPackagesAndRemovesTheLeastRecentlyUsedFromTheRuntime() throws Exception {
        File appDir = new File(context.getFilesDir(), "app");
        // Package 3 is a Unity package, stored by the Unity manager under sud/mgp/utapp.
        File unityFile = new File(new ExternalCacheProvider(context, manager.storage).getPackageDir("http://example/3.cpk"), "3.cpk");
        // Both calls must succeed, so the file is new and the later check sees the trimming delete
        // it.
        assertTrue(unityFile.getParentFile().mkdirs() && unityFile.createNewFile());
        for (int id = 1; id <= 13; id++) {
            GamePackage info = new GamePackage();
            info.mgId = id;
            info.version = "1.0.0." + id;
            info.url = "http://example/" + id + ".cpk";
            info.fileNameMd5 = id + ".cpk";
            // Timestamps rise with id, from 1000 for id 1 up to 13000 for id 13, so id 1 is the
            // least recently used.
            info.lastUseTimestamp = 1000L * id;
            // Only package 3 gets engine 5, matching the file made above under the
            // ExternalCacheProvider directory.
            info.engine = id == 3 ? 5 : 2;
            manager.storage.savePackageInfo(info);
            // Each id also gets an app/<id> directory, whose presence afterwards tells whether
            // that package was removed.
            assertTrue(new File(appDir, String.valueOf(id)).mkdirs());
        }

        manager.removeDiskCacheLimit(1);
        // The test waits for app/2 to vanish instead of checking straight after the call.
        await(() -> !new File(appDir, "2").exists());

        // Of the 13 listed ids, 11 remain. app/1 is kept although its timestamp is the oldest,
        // while app/2, its record and package 3's file are removed and app/4 stays.
        String[] ids = manager.storage.prefs.getString(PackageStore.KEY_ID_LIST, "").split(";");
        assertEquals(11, ids.length);
        assertTrue(new File(appDir, "1").exists());
        assertFalse(new File(appDir, "2").exists());
        assertFalse(unityFile.exists());
        assertTrue(new File(appDir, "4").exists());
        assertEquals("", manager.storage.prefs.getString("2", ""));
    }
}
