/*
 * Runs PackageInstallTask and CleanUpTask directly on the test thread over files the test makes,
 * then idles the main looper so callbacks posted through the Handler run before the assertions.
 * installBundle builds every key the install task reads, and creates the content directory first.
 */
package app.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cocos.game.CocosGamePackageManager;
import com.cocos.game.CocosGameRuntimeV2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The package manager's install task on a broken package, and the clean-up task, run as PackageManagerImpl and
 * GameRuntimeImpl submit them, on files the test makes.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageTasksTest {
    private Context context;
    private File appRoot;
    private Handler main;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        appRoot = new File(context.getFilesDir(), "app");
        appRoot.mkdirs();
        main = new Handler(Looper.getMainLooper());
    }

    /** The bundle PackageManagerImpl.installPackage hands to the task. */
    private Bundle installBundle(File packageFile, String gameId, String version) {
        Bundle pack = new Bundle();
        pack.putString("rt_package_path", packageFile.getAbsolutePath());
        pack.putString("rt_package_game_id", gameId);
        pack.putString("rt_package_version", version);
        pack.putString("rt_package_extra", "Flappy");
        // Content goes in app/<id>/<version> and the record in app/<id>/detail.json, the layout
        // the package manager tests list from.
        File appDir = new File(appRoot, gameId);
        File contentDir = new File(appDir, version);
        contentDir.mkdirs();
        pack.putString("rt_package_content_path", contentDir.getAbsolutePath());
        pack.putString("rt_package_detail_path", new File(appDir, "detail.json").getAbsolutePath());
        return pack;
    }

    private CocosGamePackageManager.PackageInstallListener installListener() {
        return new CocosGamePackageManager.PackageInstallListener() {
            @Override
            public void onInstallStart() {
                events.add("start");
            }

            @Override
            public void onInstallSuccess() {
                events.add("success");
            }

            @Override
            public void onInstallFailure(Throwable throwable) {
                events.add("failure " + throwable.getMessage());
            }

            @Override
            public void onInstallProgress(float progress) {
                events.add("progress " + progress);
            }
        };
    }

    @Test
    public void brokenPackageFailsAndKeepsTheInstalledContent() throws Exception {
        File content = new File(appRoot, "broken/1");
        content.mkdirs();
        RuntimeUtils.writeStringToFile(new File(content, "main.js"), "old");
        File pkg = new File(context.getCacheDir(), "broken.cpk");
        // Plain text under a package name, so unzipping must fail.
        RuntimeUtils.writeStringToFile(pkg, "this is not a zip file");

        // The task runs synchronously on this thread; the two empty maps are passed as they are.
        new PackageInstallTask(main, new WeakHashMap(), new WeakHashMap(), installBundle(pkg, "broken", "1"), installListener(), context.getCacheDir()).run();
        shadowOf(Looper.getMainLooper()).idle();

        // Only the last entry is checked, since start or progress entries may come before the
        // failure.
        String last = events.get(events.size() - 1);
        assertTrue(last, last.startsWith("failure zip file is not valid"));
        // The failed install left the earlier content and wrote no detail.json.
        assertEquals("old", RuntimeUtils.readFileToString(new File(content, "main.js")));
        assertFalse(new File(appRoot, "broken/detail.json").exists());
    }

    @Test
    public void cleanUpRemovesOnlyExpiredEntries() throws Exception {
        File root = new File(context.getCacheDir(), "cleanup");
        File old = new File(root, "old");
        File fresh = new File(root, "fresh");
        old.mkdirs();
        RuntimeUtils.writeStringToFile(new File(old, "a.bin"), "a");
        RuntimeUtils.writeStringToFile(fresh, "b");
        // The old entry is dated three days back; with the 2 passed to the task it is removed,
        // while the just-written file stays.
        old.setLastModified(System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000);

        CleanUpTask task = new CleanUpTask(root, 2, new CocosGameRuntimeV2.CleanUpExpiredTemporaryFilesListener() {
            @Override
            public void onCleanUpStart() {
                events.add("start");
            }

            @Override
            public void onSuccess() {
                events.add("success");
            }

            @Override
            public void onFailure(Throwable throwable) {
                events.add("failure");
            }

            @Override
            public void onRemove(String path, Throwable throwable) {
                // On a successful removal the throwable is null, which shows as "null" in the
                // logged string.
                events.add("remove " + new File(path).getName() + " " + throwable);
            }
        });
        task.run();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(old.exists());
        assertTrue(fresh.exists());
        // Only the expired directory is reported, between start and success.
        assertEquals("[start, remove old null, success]", events.toString());
    }
}
