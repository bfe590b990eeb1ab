/*
 * Hosts a Cocos game runtime on Android. The constructor resolves five storage directories from an
 * options Bundle, falling back to folders under the app's files directory or its cache directory,
 * and reads the JS entry and config paths. loadCore can verify a hash of the core's detail.json,
 * then copies or decrypts the core's classes.jar into the cache, builds a class loader for it and
 * creates the core handle by reflection. getManager lazily creates package, user, core and plugin
 * managers that share one single-thread executor. createGameHandle uses the loaded core's class
 * loader to build a game handle wrapped with those managers, and cache clean-up is submitted to
 * the same executor.
 */
package app.runtime;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cocos.game.CocosGameCoreHandle;
import com.cocos.game.CocosGameHandleV2;
import com.cocos.game.CocosGameRuntimeV2;
import com.cocos.game.SUDdo;

import util.PathFormatter;

import app.playback.ComponentHolder;

import tech.sud.gip.asr.base.CacheStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

/**
 * 游戏运行时的大管家
 */
public final class GameRuntimeImpl implements CocosGameRuntimeV2 {

    /**
     * 运行时存储路径
     */
    public final File appStorageDir;
    /**
     * Each directory comes from its rt_runtime_storage_path_* option or a default under the
     * context's files directory, and each is passed through RuntimeUtils.checkDirectoryWritable
     * before the next one is resolved.
     */
    public final File userStorageDir;
    public final File cacheDir;
    public final File coreDir;
    public final File pluginDir;
    /**
     * Rooted at cacheDir and created once here, so the package, core and plugin managers all get
     * this same instance.
     */
    public final CacheStore cacheStore;
    /**
     * 内置线程池
     */
    public final ExecutorService executor;
    /**
     * Cocos 游戏包 js 入口路径
     */
    public String jsEnterPath = "main.js";
    /**
     * Cocos 游戏包配置文件路径
     */
    public String gameConfigPath = "game.config.json";
    /**
     * Cocos 游戏包分包 js 入口路径
     */
    public String subPackageJsEnterPath = "main.js";
    /**
     * Stays null until loadCore succeeds and is set back to null when a later load fails;
     * getManager and setRuntimeLogListener read whatever value it has at call time.
     */
    public CocosGameCoreHandle coreHandle = null;
    /**
     * These three are set together by cleanUpExpiredTemporaryFiles and cleared together by
     * cancelCleanUp; a task that finishes on its own leaves them set, so cancelCleanUp checks
     * isDone before acting.
     */
    public Future cleanUpFuture;
    public CleanUpExpiredTemporaryFilesListener cleanUpListener;
    public CleanUpTask cleanUpTask;
    /**
     * Created lazily by getManager; loadCore pushes each newly loaded core handle into it.
     */
    public PackageManagerImpl gamePackageManager;
    public CoreManagerImpl coreManager;
    public UserManager userManager;
    public PluginManager pluginManager;

    /**
     * A null options Bundle is treated as empty, so every path then takes its default.
     */
    public GameRuntimeImpl(Context context, Bundle options) throws FileNotFoundException, IllegalAccessException {
        this.executor = Executors.newSingleThreadExecutor();
        final Bundle config = options != null ? options : new Bundle();
        String appPath = config.getString("rt_runtime_storage_path_app");
        // Example: with no rt_runtime_storage_path_app option and a files directory of
        // /data/x/files, the result is /data/x/files/app.
        this.appStorageDir = appPath != null ? new File(appPath) : new File(context.getFilesDir(), "app");
        RuntimeUtils.checkDirectoryWritable(this.appStorageDir);
        String userPath = config.getString("rt_runtime_storage_path_user");
        this.userStorageDir = userPath != null ? new File(userPath) : new File(context.getFilesDir(), "user");
        RuntimeUtils.checkDirectoryWritable(this.userStorageDir);
        String cachePath = config.getString("rt_runtime_storage_path_cache");
        // The default is the context cache directory itself rather than a subfolder, so clean-up
        // lists that whole directory and loadCoreClassLoader writes classes.dex and opt into it.
        this.cacheDir = cachePath != null ? new File(cachePath) : context.getCacheDir();
        RuntimeUtils.checkDirectoryWritable(this.cacheDir);
        this.cacheStore = new CacheStore(this.cacheDir.getAbsolutePath(), 1);
        String corePath = config.getString("rt_runtime_storage_path_core");
        this.coreDir = corePath != null ? new File(corePath) : new File(context.getFilesDir(), "core");
        RuntimeUtils.checkDirectoryWritable(this.coreDir);
        String pluginPath = config.getString("rt_runtime_storage_path_plugin");
        this.pluginDir = pluginPath != null ? new File(pluginPath) : new File(context.getFilesDir(), "plugin");
        RuntimeUtils.checkDirectoryWritable(this.pluginDir);
        // An override replaces a default only when its key is present; an empty string is still
        // taken as given.
        String enterPath = config.getString("rt_runtime_game_package_js_enter_path");
        if (enterPath != null) {
            this.jsEnterPath = enterPath;
        }
        String configPath = config.getString("rt_runtime_game_package_game_config_path");
        if (configPath != null) {
            this.gameConfigPath = configPath;
        }
        String subEnterPath = config.getString("rt_runtime_game_sub_package_js_enter_path");
        if (subEnterPath != null) {
            this.subPackageJsEnterPath = subEnterPath;
        }
        // The same fixed version literal is logged at priority 3 through RuntimeUtils and to
        // Logcat, and getRuntimeVersion returns it.
        final String versionLog = String.format(Locale.US, "Cocos Runtime version %s", "2.5.18");
        RuntimeUtils.postLog(3, "rt_game_runtime", versionLog);
        Log.i("rt_game_runtime", versionLog);
    }

    @Override
    public final String getRuntimeVersion() {
        return String.format(Locale.US, "2.5.18");
    }

    @Override
    public final void cleanUpExpiredTemporaryFiles(int expiredAfterDays, CleanUpExpiredTemporaryFilesListener listener) {
        File taskRoot = this.cacheDir;
        cancelCleanUp();
        try {
            File[] files = taskRoot.listFiles();
            if (files == null) {
                if (listener != null) {
                    listener.onFailure(new IOException("IO error"));
                }
                return;
            }
        } catch (SecurityException se) {
            if (listener != null) {
                listener.onFailure(se);
            }
            return;
        }
        // State is recorded only after the probe succeeds; from here the CleanUpTask reports its
        // own result to the listener.
        this.cleanUpListener = listener;
        this.cleanUpTask = new CleanUpTask(taskRoot, expiredAfterDays, listener);
        this.cleanUpFuture = this.executor.submit(this.cleanUpTask);
    }

    @Override
    public final void cancelCleanUp() {
        // Does nothing when no clean-up was scheduled or the last one already completed or was
        // cancelled.
        if (this.cleanUpFuture == null || this.cleanUpFuture.isCancelled() || this.cleanUpFuture.isDone()) {
            return;
        }
        if (this.cleanUpTask != null) {
            // The task's cancelled flag is set and the future is cancelled with interruption;
            // cancel returns true only if the task had not already completed, and only then is the
            // listener told "clean up cancelled".
            this.cleanUpTask.cancelled = true;
        }
        if (this.cleanUpFuture.cancel(true)) {
            if (this.cleanUpListener != null) {
                this.cleanUpListener.onFailure(new Throwable("clean up cancelled"));
            }
        }
        // Cleared whether or not cancel succeeded, so the next clean-up starts from empty state.
        this.cleanUpFuture = null;
        this.cleanUpListener = null;
        this.cleanUpTask = null;
    }

    @Override
    public final void loadCore(Bundle options, CoreLoadListener listener) {
        final Bundle config = options != null ? new Bundle(options) : new Bundle();
        final String coreRootPath = config.getString("rt_core_root_path");
        final String coreMD5 = config.getString("rt_core_hash");
        String secretKey;
        if (!TextUtils.isEmpty(coreRootPath) && coreMD5 != null) {
            final String detailPath = SUDdo.SUDdo(PathFormatter.newBuilder(coreRootPath), File.separator, "detail.json");
            ComponentHolder cm = new ComponentHolder(detailPath);
            try {
                cm.verifyHash(coreMD5, detailPath);
            } catch (Exception ex) {
                listener.onFailure(ex);
                return;
            }
        }
        try {
            secretKey = config.getString("rt_core_secret_key");
            // The listener's class loader becomes the parent; with an empty root path that parent
            // is used directly, so the core implementation class must already be reachable from
            // it.
            final ClassLoader coreClassLoader = loadCoreClassLoader(listener.getClass().getClassLoader(), coreRootPath, secretKey);
            String soPath = config.getString("rt_core_shared_library_path");
            // The shared library path is only checked to exist here; a missing file fails the load
            // through the catch below.
            if (soPath != null) {
                File libraryF = new File(soPath);
                if (!libraryF.exists()) {
                    throw new FileNotFoundException("invalid path: KEY_CORE_SHARED_LIBRARY_PATH");
                }
            }
            // The core implementation is found by class name and built through its Bundle
            // constructor; setAccessible lets a non-public constructor be used.
            Class coreHandleImplClass = coreClassLoader.loadClass("com.cocos.game.CocosGameCoreHandleImpl");
            Constructor constructor = coreHandleImplClass.getDeclaredConstructor(Bundle.class);
            constructor.setAccessible(true);
            this.coreHandle = (CocosGameCoreHandle) constructor.newInstance(config);
        } catch (Throwable ex) {
            this.coreHandle = null;
            listener.onFailure(ex);
        }
        if (this.coreHandle != null) {
            // A log listener registered before any core existed is forwarded now to the core's
            // static SetLogListener with the stored handler; a failure here does not stop the
            // load.
            if (RuntimeUtils.logListener != null) {
                try {
                    final ClassLoader classLoader = this.coreHandle.getClass().getClassLoader();
                    Class runtimeLogImplClass = classLoader.loadClass("com.cocos.game.CocosRuntimeLogImpl");
                    Method method = runtimeLogImplClass.getMethod("SetLogListener", Handler.class, RuntimeLogListener.class);
                    method.invoke(null, RuntimeUtils.logHandler, RuntimeUtils.logListener);
                } catch (Exception ex) {
                    ex.getCause();
                }
            }
            listener.onSuccess(this.coreHandle);
            // A package manager created before the core was loaded captured a null handle, so it
            // is updated here.
            if (this.gamePackageManager != null) {
                this.gamePackageManager.coreHandle = this.coreHandle;
            }
        }
    }

    /**
     * Copies (or decrypts, when a secret key is given) the core jar into the cache directory
     * and returns a class loader for it.
     */
    public final ClassLoader loadCoreClassLoader(ClassLoader parentClassLoader, String coreRootPath, String rt_core_secret_key) throws IOException {

        // With no root path there is no file work and the parent loader is returned unchanged.
        if (TextUtils.isEmpty(coreRootPath)) {
            return parentClassLoader;
        }
        final File jar = new File(coreRootPath, "classes.jar");
        if (!jar.exists()) {
            throw new IOException(PathFormatter.concat("invalid core root path: ", coreRootPath));
        }

        File sourceFile = jar;
        // The jar is copied as classes.dex in cacheDir; a leftover file from an earlier load is
        // deleted first, and an IOException is thrown if that fails.
        File targetFile = new File(this.cacheDir, "classes.dex");
        if (targetFile.exists()) {
            if (!targetFile.delete()) {
                throw new IOException("no write permission in path: " + this.cacheDir.getAbsolutePath());
            }
        }


        // Without a key the jar is copied as is. decryptFiles returns silently on every failure,
        // so the existence check below is the only sign that it wrote nothing.
        if (TextUtils.isEmpty(rt_core_secret_key)) {
            RuntimeUtils.copyPath(sourceFile.getAbsolutePath(), targetFile.getAbsolutePath());
        } else {
            decryptFiles(sourceFile.getAbsolutePath(), targetFile.getAbsolutePath(), rt_core_secret_key);
        }

        if (!targetFile.exists()) {
            throw new IOException("invalid core jar file");
        }
        // From API level 34, Android refuses to load dynamically loaded code from a writable file,
        // so the copy is made read-only and an IOException is thrown if that fails.
        if (Build.VERSION.SDK_INT >= 34) {
            try {
                // Attempt to set the file to read-only
                boolean isSet = targetFile.setReadOnly();

                if (!isSet) {
                    throw new IOException("Failed to set file to read-only.");
                }
            } catch (SecurityException e) {
                throw new IOException("SecurityException: " + e.getMessage());
            }
        }

        // The opt directory is passed to the loader as its optimized-output directory and is
        // created if absent.
        File optimizedDirectory = new File(this.cacheDir, "opt");
        if (!optimizedDirectory.exists()) {
            if (!optimizedDirectory.mkdir()) {
                throw new IOException("no write permission in path: " + this.cacheDir.getAbsolutePath());
            }
        }

        // The third argument, null, is passed with the dex path, the opt directory and the parent
        // loader.
        CoreClassLoader coreClassLoader = new CoreClassLoader(targetFile.getAbsolutePath(), optimizedDirectory.getAbsolutePath(), null, parentClassLoader);

        // The dex copy and the opt directory are deleted right after the loader is built;
        // File.delete removes a directory only when it is empty, and neither failure throws.
        if (!targetFile.delete()) {
            // delete failure is ignored
            targetFile.getAbsolutePath();
        }

        if (!optimizedDirectory.delete()) {
            // delete failure is ignored
            optimizedDirectory.getAbsolutePath();
        }
        return coreClassLoader;
    }

    /**
     * Splits the secret key into cipher key, iv and xor value, then writes the xor-ed source
     * through the cipher into the target file.
     */
    private static void decryptFiles(String sourcePath, String targetPath, String secretKey) {
        if (TextUtils.isEmpty(secretKey)) {
            String derivedKey = RuntimeUtils.deriveKey(secretKey);
            if (!TextUtils.isEmpty(derivedKey) && !TextUtils.isEmpty(RuntimeUtils.aesKey = derivedKey.substring(0, 16))) {
                RuntimeUtils.aesIv = derivedKey.substring(16, 32);
            }
        } else {
            // Key layout: the first 16 characters are the AES key, the next 16 the IV, and the
            // rest is parsed as hex into the XOR value; a key of 34 characters ending in "7f"
            // gives xorKey 127. A key shorter than 32 characters throws from substring, and
            // loadCore's catch reports it.
            RuntimeUtils.aesKey = secretKey.substring(0, 16);
            RuntimeUtils.aesIv = secretKey.substring(16, 32);
            String xorHex = secretKey.substring(32, secretKey.length());
            // Reset first so a failed parse leaves 0, which the check below treats as no usable
            // key; the values live in static RuntimeUtils fields shared by every call.
            RuntimeUtils.xorKey = 0;
            try {
                RuntimeUtils.xorKey = Integer.parseInt(xorHex, 16);
            } catch (Exception e) {
                String message = e.getClass().getName();
                RuntimeUtils.postLog(5, "a", message);
                Log.e("a", message);
            }
        }
        // Returns without writing the target when the key, the IV or a positive XOR value is
        // missing.
        if (TextUtils.isEmpty(RuntimeUtils.aesKey) || TextUtils.isEmpty(RuntimeUtils.aesIv) || RuntimeUtils.xorKey <= 0) {
            return;
        }
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            File source = new File(sourcePath);
            File target = new File(targetPath);
            if (!source.exists() || !source.isFile()) {
                return;
            }
            // The target's parent is created if needed, and createNewFile returns false when the
            // target already exists, which is why loadCoreClassLoader deletes it first.
            if (!target.getParentFile().exists() && !target.getParentFile().mkdirs() || !target.createNewFile()) {
                return;
            }
            input = new FileInputStream(source);
            output = new FileOutputStream(target);
            Cipher cipher = RuntimeUtils.createAesCipher();
            CipherOutputStream cipherOutput = new CipherOutputStream(output, cipher);
            byte[] buffer = new byte[1024];
            byte[] readBuffer = new byte[1024];
            // Each chunk is XORed byte by byte with the low 8 bits of xorKey and then written
            // through the cipher; with xorKey 0x7f, input byte 0x10 becomes 0x6f. Only the first
            // read bytes of the reused buffer are written.
            while (true) {
                int read = input.read(readBuffer);
                if (read < 0) {
                    break;
                }
                for (int i = 0; i < read; i++) {
                    buffer[i] = (byte) (readBuffer[i] ^ RuntimeUtils.xorKey);
                }
                cipherOutput.write(buffer, 0, read);
            }
            // Closing the cipher stream processes the final block and closes the file output; an
            // IOException is logged and swallowed, so the caller only sees whether the target
            // exists.
            cipherOutput.close();
        } catch (IOException e) {
            String message = e.toString();
            RuntimeUtils.postLog(5, "a", message);
            Log.e("a", message);
        } finally {
            // The streams are closed again here to cover exits where the cipher stream was never
            // closed; close errors are only logged.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    String message = e.toString();
                    RuntimeUtils.postLog(5, "a", message);
                    Log.e("a", message);
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    String message = e.toString();
                    RuntimeUtils.postLog(5, "a", message);
                    Log.e("a", message);
                }
            }
        }
    }

    @Override
    public final Object getManager(final String name, Bundle options) {
        switch (name) {
            case "rt_manager_game_package": {
                if (this.gamePackageManager == null) {
                    // The package manager captures coreHandle as it is now. If no core is loaded
                    // yet, loadCore updates its coreHandle afterwards.
                    this.gamePackageManager = new PackageManagerImpl(this.coreHandle,
                            this.cacheStore,
                            this.executor,
                            this.appStorageDir,
                            this.gameConfigPath,
                            this.cacheDir);
                }
                return this.gamePackageManager;
            }
            case "rt_manager_user": {
                if (this.userManager == null) {
                    // The user manager gets the shared executor, the cache directory and the user
                    // storage directory.
                    this.userManager = new UserManager(this.executor, this.cacheDir, this.userStorageDir);
                }
                return this.userManager;
            }
            case "rt_manager_core": {
                if (this.coreManager == null) {
                    // The core manager shares the cache store and executor and stores cores under
                    // coreDir.
                    this.coreManager = new CoreManagerImpl(this.cacheStore, this.executor, this.coreDir, this.cacheDir);
                }
                return this.coreManager;
            }

            case "rt_manager_plugin": {
                if (this.pluginManager == null) {
                    // The plugin manager gets the shared executor and cache store and stores
                    // plugins under pluginDir.
                    this.pluginManager = new PluginManager(this.executor, this.cacheStore, this.pluginDir);
                }
                return this.pluginManager;
            }
            default:
                return null;
        }
    }

    @Override
    public final RuntimeLogResult setRuntimeLogListener(RuntimeLogListener listener) {
        // The core handle is read before taking the lock. A non-null listener gets a Handler on
        // the calling thread's Looper; without one, NO_LOOPER is returned and nothing changes. A
        // null listener clears the handler. Passing the same listener again does nothing and
        // returns OK.
        final CocosGameCoreHandle handle = this.coreHandle;
        synchronized (RuntimeUtils.class) {
            if (RuntimeUtils.logListener != listener) {
                if (listener == null) {
                    RuntimeUtils.logHandler = null;
                } else {
                    Looper looper = Looper.myLooper();
                    if (looper == null) {
                        return RuntimeLogResult.NO_LOOPER;
                    } else {
                        RuntimeUtils.logHandler = new Handler(looper);
                    }
                }
                RuntimeUtils.logListener = listener;
                // If a core is loaded, the new listener and handler are forwarded to it now;
                // otherwise loadCore forwards them once a core loads.
                if (handle != null) {
                    try {
                        final ClassLoader classLoader = handle.getClass().getClassLoader();
                        Class runtimeLogImplClass = classLoader.loadClass("com.cocos.game.CocosRuntimeLogImpl");
                        Method method = runtimeLogImplClass.getMethod("SetLogListener", Handler.class, RuntimeLogListener.class);
                        method.invoke(null, RuntimeUtils.logHandler, listener);
                    } catch (Exception ex) {
                        ex.getCause();
                    }
                }
            }
            return RuntimeLogResult.OK;
        }
    }

    @Override
    public final String getRuntimeDesc() {
        return "release";
    }

    @Override
    public final void createGameHandle(final Context context, final Bundle creationExtras, final CocosGameCoreHandle coreHandle, final GameHandleCreateListener listener) {
        // The game handle class must come from the same loader as the core handle; a null loader
        // is reported as no core loaded.
        final ClassLoader coreClassLoader = coreHandle.getClass().getClassLoader();
        if (coreClassLoader == null) {
            listener.onFailure(new RuntimeException("There is no Cocos Runtime Core loaded!"));
            return;
        }
        try {
            // Fetching through getManager creates the package and user managers if they don't
            // exist yet, so the wrapper always receives both.
            final PackageManagerImpl packageManager = (PackageManagerImpl) getManager("rt_manager_game_package", null);
            final UserManager userManager = (UserManager) getManager("rt_manager_user", null);
            Class implClass = coreClassLoader.loadClass("com.cocos.game.CocosGameHandleImpl");
            Constructor creatorClass = implClass.getDeclaredConstructor(Context.class, Bundle.class);
            creatorClass.setAccessible(true);
            // The caller's extras are copied, then the core paths and this runtime's plugin, entry
            // and config paths are put over them, so these keys always take the runtime's values.
            final Bundle implParams = new Bundle(creationExtras);
            implParams.putString("rt_core_root_path", coreHandle.getCoreRootPath());
            implParams.putString("rt_core_assets_path", coreHandle.getCoreAssetsPath());
            implParams.putString("rt_runtime_storage_path_plugin", this.pluginDir.getAbsolutePath());
            implParams.putString("rt_runtime_game_package_js_enter_path", this.jsEnterPath);
            implParams.putString("rt_runtime_game_package_game_config_path", this.gameConfigPath);
            implParams.putString("rt_runtime_game_sub_package_js_enter_path", this.subPackageJsEnterPath);
            // Example of defaults when the caller sets none: HTTP cache limit 200, cache path
            // cacheDir, view type 1.
            implParams.putInt("rt_game_http_cache_limit_storage", creationExtras.getInt("rt_game_http_cache_limit_storage", 200));
            implParams.putString("rt_game_http_cache_path", creationExtras.getString("rt_game_http_cache_path", this.cacheDir.getAbsolutePath()));
            implParams.putInt("rt_game_view_type", creationExtras.getInt("rt_game_view_type", 1));
            Object gameHandleImpl = creatorClass.newInstance(context, implParams);
            // The reflected handle is wrapped with the extended params and both managers before it
            // is passed to the listener.
            listener.onSuccess(new GameHandleWrapper((CocosGameHandleV2) gameHandleImpl, implParams, packageManager, userManager));
        } catch (Throwable ex) {
            // Any failure, including a cast or reflection error, is logged at priority 4 and then
            // reported to the listener.
            RuntimeUtils.postLog(4, "rt_game_runtime", "createGameHandle failed");
            Log.w("rt_game_runtime", "createGameHandle failed");
            ex.printStackTrace();
            listener.onFailure(ex);
        }
    }

}
