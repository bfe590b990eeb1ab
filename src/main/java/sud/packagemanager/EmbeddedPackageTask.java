/*
 * Places a package bundled in the APK assets onto disk on a background thread, in one of two modes
 * fixed by the constructor used. Kind 0, built by CocosPackageManager, reads a four-part version
 * from the asset path and skips the work when the runtime already reports that version for the
 * game. Otherwise it copies the asset into embedDir and posts a CallbackRunnable with install
 * arguments. Kind 1, built by ExternalCacheProvider, copies the asset into a per-game folder and
 * compares its MD5 with a record in SharedPreferences. It unpacks through copyAssets when the two
 * differ or StreamingAssets is missing, then updates CacheRegistry. Results reach the caller
 * through tasks posted with ThreadUtils.postUITask.
 */
package sud.packagemanager;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;

import app.core.CallbackRunnable;
import util.PathFormatter;
import app.download.GamePackageManager;

import gamepackage.LoadCallback;

import app.io.FileDeleter;
import app.runtime.RuntimeUtils;

import gameruntime.PackageHost;

import cache.CacheResultTask;
import cache.ExternalCacheProvider;

import embedcache.CacheEntry;
import embedcache.CacheRegistry;
import embedcache.EmbedInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import tech.sud.gip.base.ThreadUtils;
import tech.sud.logger.LogUtils;

import game.bridge.PackageManagerHolder;

public final class EmbeddedPackageTask implements Runnable {
    /**
     * Typed as the base class; run casts it to CocosPackageManager for kind 0 and to
     * ExternalCacheProvider for any other kind.
     */
    public final GamePackageManager owner;
    public final LoadCallback callback;
    public final String assetPath;
    public final long gameId;
    /**
     * 0 selects the embedded-install path and 1 the external cache path; only the constructors set
     * it.
     */
    public final int kind;

    public EmbeddedPackageTask(CocosPackageManager owner, LoadCallback callback, String assetPath, long gameId) {
        this.kind = 0;
        this.owner = owner;
        this.callback = callback;
        this.assetPath = assetPath;
        this.gameId = gameId;
    }

    /**
     * The argument order differs from the kind-0 constructor: gameId comes before assetPath, and
     * callback comes last.
     */
    public EmbeddedPackageTask(ExternalCacheProvider owner, long gameId, String assetPath, LoadCallback callback) {
        this.kind = 1;
        this.owner = owner;
        this.gameId = gameId;
        this.assetPath = assetPath;
        this.callback = callback;
    }

    @Override
    public final void run() {
        InputStream input;
        OutputStream output;
        boolean assetFound;
        switch (this.kind) {
            case 0:
                CocosPackageManager cocosPackageManager = (CocosPackageManager) this.owner;
                String embedDir = cocosPackageManager.embedDir;
                // A missing runtime host posts result code 0, which PackageResultTask reports as a
                // failure.
                PackageHost packageManager = CocosPackageManager.getPackageManager();
                LoadCallback callback = this.callback;
                if (packageManager == null) {
                    LogUtils.file("CocosRealSudGamePackageManager", "postEmbeddedPackage SudRuntime2GamePackageManager is null");
                    ThreadUtils.postUITask(new PackageResultTask(callback, 0));
                    return;
                }
                String assetPath = this.assetPath;
                // 内置包版本号取自文件名中的四段式版本
                Matcher matcher = Pattern.compile("\\d+(\\.\\d+){3}").matcher(assetPath);
                String version = matcher.find() ? matcher.group() : null;
                if (TextUtils.isEmpty(version)) {
                    LogUtils.file("CocosRealSudGamePackageManager", "error 内置包版本号为空");
                    ThreadUtils.postUITask(new PackageResultTask(callback, 1));
                    return;
                }
                String gameIdText = String.valueOf(this.gameId);
                BaseBundle installedInfo = ((PackageManagerHolder) packageManager).packageManager.getPackageInfo(gameIdText);
                // When the same version is already installed, the task posts result code 2, the
                // only code PackageResultTask treats as success, and no copy happens.
                if (installedInfo != null && version.equals(installedInfo.getString("rt_package_version"))) {
                    ThreadUtils.postUITask(new PackageResultTask(callback, 2));
                    return;
                }
                // The embed directory is emptied and recreated so that only the package being
                // installed sits there; the target file is named by the game id alone.
                RuntimeUtils.clearDirectory(embedDir);
                new File(embedDir).mkdirs();
                String absolutePath = new File(embedDir, gameIdText).getAbsolutePath();
                FileDeleter.delete(absolutePath);
                input = null;
                output = null;
                try {
                    try {
                        input = cocosPackageManager.assets.open(assetPath);
                        // Copies in 1 KB chunks until read returns 0 or -1.
                        byte[] buffer = new byte[1024];
                        File file = new File(absolutePath);
                        file.createNewFile();
                        output = new FileOutputStream(file);
                        while (true) {
                            int read = input.read(buffer);
                            if (read <= 0) {
                                break;
                            } else {
                                output.write(buffer, 0, read);
                            }
                        }
                    } catch (Exception e) {
                        // Any Exception while opening or copying the asset closes whichever
                        // streams were opened and posts result code 3, a failure.
                        LogUtils.file("CocosRealSudGamePackageManager", "copyAssetsToEmbedde fail:" + LogUtils.getErrorInfo(e));
                        if (input != null) {
                            try {
                                input.close();
                            } catch (Exception closeError) {
                                closeError.printStackTrace();
                            }
                        }
                        if (output != null) {
                            try {
                                output.close();
                            } catch (Exception closeError) {
                                closeError.printStackTrace();
                            }
                        }
                        ThreadUtils.postUITask(new PackageResultTask(callback, 3));
                        return;
                    }
                } catch (Throwable th) {
                    // Non-Exception throwables also close both streams and are then rethrown out
                    // of run.
                    if (input != null) {
                        try {
                            input.close();
                        } catch (Exception closeError) {
                            closeError.printStackTrace();
                        }
                    }
                    if (output != null) {
                        try {
                            output.close();
                        } catch (Exception closeError) {
                            closeError.printStackTrace();
                        }
                    }
                    throw th;
                }
                // On the success path both streams were opened, so they are closed here without
                // null checks.
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Uses the same keys and flags that CocosPackageManager.installPackage builds for
                // downloads, here pointing at the copied file.
                Bundle bundle = new Bundle();
                bundle.putString("rt_package_path", absolutePath);
                bundle.putString("rt_package_game_id", String.valueOf(this.gameId));
                bundle.putString("rt_package_version", version);
                bundle.putBoolean("rt_package_delete_cpk", true);
                bundle.putBoolean("rt_package_is_extract_mode", false);
                // The install step goes to a CallbackRunnable on the UI thread, together with the
                // manager, the arguments, the callback and the file path.
                ThreadUtils.postUITask(new CallbackRunnable(cocosPackageManager, bundle, callback, absolutePath));
                return;
            default:
                ExternalCacheProvider cacheProvider = (ExternalCacheProvider) this.owner;
                AssetManager assetManager = cacheProvider.assets;
                final long gameId = this.gameId;
                LoadCallback cacheCallback = this.callback;
                // In kind 1 the folder embedDir/<gameId> is created if absent and holds the copied
                // archive and its StreamingAssets.
                String packageDir = new File(cacheProvider.embedDir, String.valueOf(gameId)).getAbsolutePath();
                SharedPreferences sharedPreferences = cacheProvider.prefsHolder.prefs;
                File packageDirFile = new File(packageDir);
                if (!packageDirFile.exists()) {
                    packageDirFile.mkdirs();
                }
                // CacheRegistry is keyed by the game id as a decimal string.
                CacheEntry cachedEntry = CacheRegistry.INSTANCE.entries.get("" + gameId);
                String streamingAssets = PathFormatter.concat(packageDir, "/StreamingAssets");
                boolean installed = false;
                // The work is skipped, and success is reported with packageDir, only when a
                // registry entry exists, is not pending, and packageDir/StreamingAssets exists on
                // disk.
                if (cachedEntry == null || cachedEntry.pending || TextUtils.isEmpty(streamingAssets) || !new File(streamingAssets).exists()) {
                    String sourcePath = this.assetPath;
                    boolean found = false;
                    try {
                        // Splits assetPath into folder and file name, then lists the folder to
                        // check that the asset exists: "embed/123.cpk" lists "embed/" and looks
                        // for "123.cpk", while a path with no '/' lists the root ("") and uses the
                        // whole path as the name.
                        int lastIndexOf = sourcePath.lastIndexOf("/");
                        String fileName = -1 == lastIndexOf ? sourcePath : sourcePath.substring(lastIndexOf + 1);
                        String[] list = assetManager.list(sourcePath.substring(0, lastIndexOf + 1));
                        for (int i = 0; i < list.length; i++) {
                            if (list[i] != null && list[i].equals(fileName)) {
                                found = true;
                                break;
                            }
                        }
                        assetFound = found;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A listing failure is treated as the asset not being found, so no copy is
                        // attempted.
                        assetFound = false;
                    }
                    if (assetFound) {
                        int extensionIndex = sourcePath.lastIndexOf(".");
                        // The target file is packageDir/<gameId> plus the asset's extension, so
                        // "embed/pkg.zip" for game 123 gives ".../123/123.zip"; with no '.', no
                        // extension is added.
                        sourcePath = -1 == extensionIndex ? PathFormatter.newBuilder(packageDir).append(File.separator).append(String.valueOf(gameId)).toString() : PathFormatter.newBuilder(packageDir).append(File.separator).append(String.valueOf(gameId)).append(sourcePath.substring(extensionIndex)).toString();
                        FileDeleter.delete(sourcePath);
                        InputStream assetInput = null;
                        OutputStream fileOutput = null;
                        try {
                            assetInput = assetManager.open(this.assetPath);
                            byte[] copyBuffer = new byte[1024];
                            File targetFile = new File(sourcePath);
                            targetFile.createNewFile();
                            fileOutput = new FileOutputStream(targetFile);
                            while (true) {
                                int count = assetInput.read(copyBuffer);
                                if (count <= 0) {
                                    break;
                                } else {
                                    fileOutput.write(copyBuffer, 0, count);
                                }
                            }
                            try {
                                assetInput.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (fileOutput != null) {
                                try {
                                    fileOutput.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            // A copy failure is only printed, and execution still goes on to the
                            // hashing step rather than reporting failure.
                            e.printStackTrace();
                            if (assetInput != null) {
                                try {
                                    assetInput.close();
                                } catch (Exception closeError) {
                                    closeError.printStackTrace();
                                }
                            }
                            if (fileOutput != null) {
                                try {
                                    fileOutput.close();
                                } catch (Exception closeError) {
                                    closeError.printStackTrace();
                                }
                            }
                        } catch (Throwable th) {
                            if (assetInput != null) {
                                try {
                                    assetInput.close();
                                } catch (Exception closeError) {
                                    closeError.printStackTrace();
                                }
                            }
                            if (fileOutput != null) {
                                try {
                                    fileOutput.close();
                                } catch (Exception closeError) {
                                    closeError.printStackTrace();
                                }
                            }
                            throw th;
                        }
                    }
                    // The MD5 computed here decides below whether unpacking must be redone.
                    String md5 = RuntimeUtils.md5OfFile(new File(sourcePath));
                    CacheRegistry registry = CacheRegistry.INSTANCE;
                    CacheEntry entry = registry.entries.get("" + gameId);
                    // The entry is created or updated as not pending, with fromAssets recording
                    // whether the asset was found; this happens before unpacking, so the result of
                    // copyAssets does not affect it.
                    if (entry == null) {
                        entry = new CacheEntry();
                        entry.pending = false;
                        entry.fromAssets = assetFound;
                        registry.entries.put("" + gameId, entry);
                    } else {
                        entry.pending = false;
                        entry.fromAssets = assetFound;
                    }
                    // The stored record is JSON with "mgId" and "fGamePackageMd5" under the key
                    // "ut_embbed_" plus the game id; a missing, empty or malformed record leaves
                    // embedInfo null.
                    String storedRecord = sharedPreferences.getString("ut_embbed_" + gameId, "");
                    EmbedInfo embedInfo = null;
                    if (storedRecord != null && !storedRecord.isEmpty()) {
                        try {
                            JSONObject jsonObject = new JSONObject(storedRecord);
                            embedInfo = new EmbedInfo();
                            embedInfo.gameId = jsonObject.getLong("mgId");
                            embedInfo.md5 = jsonObject.getString("fGamePackageMd5");
                        } catch (JSONException e) {
                            embedInfo = null;
                        }
                    }
                    String cachedStreamingAssets = PathFormatter.concat(packageDir, "/StreamingAssets");
                    // Unpacking is redone when no MD5 is stored, the new MD5 is empty or differs,
                    // or StreamingAssets is missing; otherwise the existing unpack is reported as
                    // ready.
                    if (embedInfo == null || TextUtils.isEmpty(embedInfo.md5) || TextUtils.isEmpty(md5) || !md5.equals(embedInfo.md5) || TextUtils.isEmpty(cachedStreamingAssets) || !new File(cachedStreamingAssets).exists()) {
                        // Only a copyAssets code of 0 updates the stored record and marks success;
                        // any other code leaves the record untouched and reports false.
                        if (ExternalCacheProvider.copyAssets(sourcePath, packageDir).code == 0) {
                            if (embedInfo == null) {
                                embedInfo = new EmbedInfo();
                            }
                            embedInfo.gameId = gameId;
                            embedInfo.md5 = md5;
                            String key = "ut_embbed_" + embedInfo.gameId;
                            String json = null;
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("mgId", embedInfo.gameId);
                                jsonObject.put("fGamePackageMd5", embedInfo.md5);
                                json = jsonObject.toString();
                            } catch (JSONException e) {
                                // 序列化失败时下面会移除该记录
                            }
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            // A record that failed to serialize is removed rather than kept.
                            if (json != null && !json.isEmpty()) {
                                edit.putString(key, json);
                            } else {
                                edit.remove(key);
                            }
                            edit.apply();
                            installed = true;
                        }
                        // CacheResultTask carries the success flag, the callback and packageDir to
                        // the UI thread.
                        ThreadUtils.postUITask(new CacheResultTask(installed, cacheCallback, packageDir));
                        return;
                    }
                    ThreadUtils.postUITask(new CacheResultTask(true, cacheCallback, packageDir));
                    return;
                }
                ThreadUtils.postUITask(new CacheResultTask(true, cacheCallback, packageDir));
                return;
        }
    }
}
