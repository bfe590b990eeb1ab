/*
 * Tests that load packages shipped in the app's assets through ExternalCacheProvider and
 * CocosPackageManager. setUp writes a fake APK whose assets hold both packages, loads it into a
 * fresh AssetManager and hands that out through a ContextWrapper. It then starts the runtime with
 * TaskScheduler, which the install test later reads back through TaskScheduler.runtime. Each test
 * registers its asset path with the SUD_GIP config, calls loadPackage and drains the main looper
 * until the callback has fired.
 */
package sud.packagemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.download.PackageStore;
import cache.ExternalCacheProvider;
import app.ui.CompositeCallback;
import engine.GameResult;
import engine.RuntimeLoadCallback;
import game.bridge.PackageManagerHolder;
import scheduler.TaskScheduler;
import tech.sud.gip.core.SUD_GIP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A game package the app ships in its assets (registered with the SDK config) is copied out when
 * the game is loaded: a Cocos package is installed into the runtime (EmbeddedPackageTask 0), a
 * Unity package is extracted under the embed directory, once per package md5 (EmbeddedPackageTask 1).
 */
@RunWith(RobolectricTestRunner.class)
public class EmbeddedPackageTest {
    private Context context;
    private AssetManager assets;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // An APK-like zip whose assets/ holds the shipped package, added as an asset path.
        File apk = new File(app.getCacheDir(), "embedded.apk");
        // AssetManager serves an APK's assets/ entries by their path below assets/. So these open
        // as games/7_1.0.0.2.cpk and games/9_1.0.0.1.zip, the paths the tests register.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("assets/games/7_1.0.0.2.cpk"));
            out.write(gamePackage());
            out.closeEntry();
            out.putNextEntry(new ZipEntry("assets/games/9_1.0.0.1.zip"));
            out.write(unityPackage());
            out.closeEntry();
        }
        // The no-argument constructor and addAssetPath are hidden platform API, so they are
        // reached by reflection. Every manager built from context then reads this fake APK's
        // assets.
        assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getAbsolutePath());
        context = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        // Any failure while the runtime starts fails the test; success needs no action.
        TaskScheduler.schedule(app, null, new CompositeCallback(2, new RuntimeLoadCallback() {
            @Override
            public void onSuccess(GameResult result) {
            }

            @Override
            public void onFailure(Throwable throwable) {
                fail(String.valueOf(throwable));
            }
        }));
    }

    /**
     * Its byte length is compared with the installed file at the end of the install test.
     */
    private static byte[] gamePackage() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("main.js"));
            out.write("console.log('shipped')".getBytes("UTF-8"));
            out.closeEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * A single file under StreamingAssets/ gives the extraction a known path to check.
     */
    private static byte[] unityPackage() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("StreamingAssets/data.txt"));
            out.write("unity".getBytes("UTF-8"));
            out.closeEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * Waits until count results have arrived, draining the main looper each round so results
     * posted there are delivered, and fails after 10 seconds.
     */
    private static void await(List<String> loads, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (loads.size() < count) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void aShippedUnityPackageIsExtractedOnceUnderTheEmbedDirectory() throws Exception {
        SUD_GIP.getCfg().addEmbeddedMGPkg(9, "games/9_1.0.0.1.zip");
        ExternalCacheProvider manager = new ExternalCacheProvider(context, new PackageStore(context));
        List<String> loads = new ArrayList<>();

        manager.loadPackage(5, 9, "1.0.0.1", (path, success, cached) -> loads.add(success + " " + path));
        await(loads, 1);
        // Extraction is expected under embedDir/9, with the zip's own paths kept below it.
        File data = new File(manager.embedDir, "9/StreamingAssets/data.txt");
        assertEquals("true " + new File(manager.embedDir, "9").getAbsolutePath(), loads.get(0));
        // Deleting an extracted file shows whether the second load extracts again. The same result
        // with the file still missing means the first extraction was reused.
        assertTrue(data.delete());
        manager.loadPackage(5, 9, "1.0.0.1", (path, success, cached) -> loads.add(success + " " + path));
        await(loads, 2);

        assertEquals(loads.get(0), loads.get(1));
        assertFalse(data.exists());
        // The record kept for package 9 under ut_embbed_9 must contain fGamePackageMd5.
        assertTrue(manager.prefsHolder.prefs.getString("ut_embbed_9", "").contains("fGamePackageMd5"));
    }

    @Test
    public void theShippedPackageIsCopiedOutAndInstalled() throws Exception {
        SUD_GIP.getCfg().addEmbeddedMGPkg(7, "games/7_1.0.0.2.cpk");
        CocosPackageManager manager = new CocosPackageManager(context, new PackageStore(context));
        List<String> loads = new ArrayList<>();

        // Only success and cached are recorded; "true false" means the shipped package loaded
        // without coming from the cache.
        manager.loadPackage(2, 7, "1.0.0.2", (path, success, cached) -> loads.add(success + " " + cached));
        // The same 10-second polling as await, written out for an empty list.
        long end = System.currentTimeMillis() + 10000;
        while (loads.isEmpty()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals("true false", loads.get(0));
        // The install is read back from the runtime's package manager, which is registered as
        // rt_manager_game_package.
        PackageManagerHolder holder = (PackageManagerHolder) TaskScheduler.runtime.getManager("rt_manager_game_package");
        assertEquals("1.0.0.2", holder.packageManager.getPackageInfo("7").getString("rt_package_version"));
        // Installed as the binary it is (not extracted): the copied package under its game id.
        assertEquals(gamePackage().length, new File(context.getFilesDir(), "app/7/1.0.0.2/7").length());
    }
}
