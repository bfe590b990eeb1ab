/*
 * Implements the Cocos game package manager over a directory tree in which each game lives in
 * packageRoot/gameId, with its record in detail.json and its files in a subfolder named by the
 * recorded version. Downloads go straight to the CacheStore bridge under the LOGTAG tag. Install,
 * remove and list run as tasks on the executor, and each task and its Future are registered in
 * weak maps so cancelPackageRequest can stop them and notify their listeners. The tasks receive
 * those maps and the main-looper handler, and PackageRemoveRunnable shows a task unregistering
 * itself before calling its listener. The query methods read detail.json synchronously on the
 * caller's thread.
 */
package app.runtime;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cocos.game.CocosGameConfigV2;
import com.cocos.game.CocosGameCoreHandle;
import com.cocos.game.CocosGamePackageManager;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

import handlers.ActivityResultHandler;
import media.picker.DownloadCallback;
import tech.sud.gip.asr.base.CacheStore;

public final class PackageManagerImpl implements CocosGamePackageManager {

    /**
     * Also the tag given to bridge downloads, so cancelByTag in cancelPackageRequest targets the
     * downloads started by downloadPackage.
     */
    private static final String LOGTAG = "runtime_manager_package";

    private static final String COCOS_GAME_DETAIL_JSON = "detail.json";

    public final ExecutorService executor;

    public final CacheStore bridge;

    public final File packageRoot;

    /**
     * Handed to every task, bound to the main looper.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Keyed by gameId for install and remove, and by a nanoTime string for list. Because the keys
     * are weak, an entry can disappear once its key string is no longer strongly referenced
     * elsewhere.
     */
    public final WeakHashMap<String, Future<?>> installFutures = new WeakHashMap<>();
    public final WeakHashMap<String, Future<?>> removeFutures = new WeakHashMap<>();
    public final WeakHashMap<String, Future<?>> listFutures = new WeakHashMap<>();

    /**
     * Scratch directory handed to the install and remove tasks.
     */
    public final File tempDir;

    /**
     * Name of the config file that getGameConfig looks up inside a game's resolved app path.
     */
    public final String configFileName;
    public final WeakHashMap<String, PackageInstallTask> installTasks = new WeakHashMap<>();
    public final WeakHashMap<String, PackageRemoveTask> removeTasks = new WeakHashMap<>();
    public final WeakHashMap<String, PackageListTask> listTasks = new WeakHashMap<>();

    /**
     * Passed into each game config that getGameConfig builds.
     */
    public CocosGameCoreHandle coreHandle;

    public PackageManagerImpl(CocosGameCoreHandle coreHandle, CacheStore bridge, ExecutorService executor, File packageRoot, String configFileName, File tempDir) {
        this.bridge = bridge;
        this.executor = executor;
        this.packageRoot = packageRoot;
        this.tempDir = tempDir;
        this.configFileName = configFileName;
        this.coreHandle = coreHandle;
    }

    @Override
    public final void cancelPackageRequest() {
        bridge.state.cancelByTag(LOGTAG);
        Iterator<Map.Entry<String, Future<?>>> iter1 = installFutures.entrySet().iterator();
        while (iter1.hasNext()) {
            Map.Entry<String, Future<?>> entry = iter1.next();
            boolean ret = entry.getValue().cancel(true);
            if (ret) {
                PackageInstallTask task = installTasks.get(entry.getKey());
                if (task != null) {
                    if (!task.finished) {
                        task.listener.onInstallFailure(new Throwable("installation cancelled"));
                    }
                }
            }
        }
        installFutures.clear();
        installTasks.clear();
        Iterator<Map.Entry<String, Future<?>>> iter2 = removeFutures.entrySet().iterator();
        while (iter2.hasNext()) {
            Map.Entry<String, Future<?>> entry = iter2.next();
            boolean ret = entry.getValue().cancel(true);
            if (ret) {
                PackageRemoveTask task = removeTasks.get(entry.getKey());
                if (task != null) {
                    if (!task.finished) {
                        task.listener.onRemoveFailure(new Throwable("removing cancelled"));
                    }
                }
            }
        }
        removeFutures.clear();
        removeTasks.clear();
        Iterator<Map.Entry<String, Future<?>>> iter3 = listFutures.entrySet().iterator();
        while (iter3.hasNext()) {
            Map.Entry<String, Future<?>> entry = iter3.next();
            boolean ret = entry.getValue().cancel(true);
            if (ret) {
                PackageListTask task = listTasks.get(entry.getKey());
                if (task != null) {
                    if (!task.running) {
                        task.callback.onListFailure(new Throwable("listing cancelled"));
                    }
                }
            }
        }

        listFutures.clear();
        listTasks.clear();
    }

    @Override
    public final void downloadPackage(Bundle pack, PackageDownloadListener listener) {
        String url = pack.getString("rt_package_url", null);
        if (null == url) {
            listener.onDownloadFailure(new Throwable("can't find url"));
            return;
        }

        String md5 = pack.getString("rt_package_hash", null);

        bridge.download(LOGTAG, url, md5, null, new ActivityResultHandler(2, listener));
    }

    @Override
    public final CocosGameConfigV2 getGameConfig(String gameId) {
        //这里根据gameId -> appPath
        Bundle bundle = getPackageInfo(gameId);
        if (bundle == null) {
            return null;
        }

        String appPath = bundle.getString("rt_package_content_path");
        String binaryName = bundle.getString("rt_package_binary_name");
        if (binaryName != null) {
            appPath = new File(appPath, binaryName).getAbsolutePath();
        }

        if (appPath == null || !new File(appPath).exists()) {
            RuntimeUtils.postLog(5, LOGTAG,"appPath is not exist");
            Log.e(LOGTAG, "appPath is not exist");
            return null;
        }

        // If building the config throws, a DownloadCallback built with the value 2 is returned
        // instead of null.
        try {
            return new DownloadCallback(coreHandle, new File(appPath), new File(appPath, configFileName));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return new DownloadCallback(2);
    }

    @Override
    public final Bundle getPackageInfo(String gameId) {
        File appDir = new File(packageRoot, gameId);
        try {
            RuntimeUtils.checkDirectoryWritable(appDir);
        } catch (Exception e) {
            String errorLog = e.toString();
            RuntimeUtils.postLog(5, LOGTAG, errorLog);
            Log.e(LOGTAG, errorLog);
        }
        String detailPath = new File(appDir, COCOS_GAME_DETAIL_JSON).getAbsolutePath();
        JSONObject detail = RuntimeUtils.readJsonFile(new File(detailPath));
        if (detail == null) {
            return null;
        }

        // 根据记录的版本号定位内容目录
        String contentPath = null;
        File versionAppDir = new File(packageRoot, gameId);
        try {
            RuntimeUtils.checkDirectoryWritable(versionAppDir);
        } catch (Exception e) {
            String errorLog = e.toString();
            RuntimeUtils.postLog(5, LOGTAG, errorLog);
            Log.e(LOGTAG, errorLog);
        }
        String versionDetailPath = new File(versionAppDir, COCOS_GAME_DETAIL_JSON).getAbsolutePath();
        JSONObject versionDetail = RuntimeUtils.readJsonFile(new File(versionDetailPath));
        // The recorded version picks the content subfolder. Without it, contentPath stays null and
        // the game counts as not installed.
        if (versionDetail != null) {
            try {
                String recordedVersion = versionDetail.getString("rt_package_version");
                File contentRoot = new File(packageRoot, gameId);
                try {
                    RuntimeUtils.checkDirectoryWritable(contentRoot);
                } catch (Exception e) {
                    String errorLog = e.toString();
                    RuntimeUtils.postLog(5, LOGTAG, errorLog);
                    Log.e(LOGTAG, errorLog);
                }
                File contentDir = new File(contentRoot, recordedVersion);
                try {
                    RuntimeUtils.checkDirectoryWritable(contentDir);
                } catch (Exception e) {
                    String errorLog = e.toString();
                    RuntimeUtils.postLog(5, LOGTAG, errorLog);
                    Log.e(LOGTAG, errorLog);
                }
                contentPath = contentDir.getAbsolutePath();
            } catch (JSONException e) {
                // 没有版本号，视为未安装
            }
        }
        if (contentPath == null) {
            return null;
        }

        String version;
        String packageGameId;
        String extra = null;
        String binaryName = null;
        try {
            version = detail.getString("rt_package_version");
            packageGameId = detail.getString("rt_package_game_id");
        } catch (JSONException e) {
            return null;
        }
        // rt_package_extra and rt_package_binary_name are optional and are copied into the Bundle
        // only when present.
        try {
            extra = detail.getString("rt_package_extra");
        } catch (JSONException e) {
            // 可选字段
        }
        try {
            binaryName = detail.getString("rt_package_binary_name");
        } catch (JSONException e) {
            // 可选字段
        }

        Bundle bundle = new Bundle();
        bundle.putString("rt_package_content_path", contentPath);
        bundle.putString("rt_package_detail_path", detailPath);
        bundle.putString("rt_package_version", version);
        bundle.putString("rt_package_game_id", packageGameId);
        if (extra != null) {
            bundle.putString("rt_package_extra", extra);
        }
        if (binaryName != null) {
            bundle.putString("rt_package_binary_name", binaryName);
        }
        return bundle;
    }

    @Override
    public final void installPackage(Bundle pack, PackageInstallListener listener) {
        String gameId = pack.getString("rt_package_game_id","");
        String version = pack.getString("rt_package_version","");
        File appDir = new File(packageRoot, gameId);
        try {
            RuntimeUtils.checkDirectoryWritable(appDir);
        } catch (Exception e) {
            String errorLog = e.toString();
            RuntimeUtils.postLog(5, LOGTAG, errorLog);
            Log.e(LOGTAG, errorLog);
        }

        File contentDir = new File(appDir, version);


        try {
            RuntimeUtils.checkDirectoryWritable(contentDir);
        } catch (Exception e) {
            String errorLog = e.toString();
            RuntimeUtils.postLog(5, LOGTAG, errorLog);
            Log.e(LOGTAG, errorLog);
        }

        pack.putString("rt_package_content_path",contentDir.getAbsolutePath());

        File appRoot = new File(packageRoot, gameId);
        try {
            RuntimeUtils.checkDirectoryWritable(appRoot);
        } catch (Exception e) {
            String errorLog = e.toString();
            RuntimeUtils.postLog(5, LOGTAG, errorLog);
            Log.e(LOGTAG, errorLog);
        }

        pack.putString("rt_package_detail_path",new File(appRoot, COCOS_GAME_DETAIL_JSON).getAbsolutePath());

        final File packageAppDir = new File(packageRoot, gameId);
        try {
            RuntimeUtils.checkDirectoryWritable(packageAppDir);
        } catch (Exception e) {
            String errorLog = e.toString();
            RuntimeUtils.postLog(5, LOGTAG, errorLog);
            Log.e(LOGTAG, errorLog);
        }
        pack.putString("package_app_dir", packageAppDir.getAbsolutePath());

        final String subpackageRoot = pack.getString("rt_package_subpackage_root");

        // A non-empty rt_package_subpackage_root sets rt_package_merge to true on the Bundle.
        if (!TextUtils.isEmpty(subpackageRoot)) {
            pack.putBoolean("rt_package_merge", true);
        }

        final PackageInstallTask installTask = new PackageInstallTask(mainHandler,
                installFutures, installTasks,
                pack, listener, tempDir);
        // The task is registered before its Future exists. A second install of the same gameId
        // replaces both map entries, so a later cancel reaches only the newest task.
        installTasks.put(gameId, installTask);
        installFutures.put(gameId, executor.submit(installTask));
    }

    @Override
    public final void listPackage(PackageListListener listener) {
        // Listings have no natural id, so the current nanoTime as a string keys each one.
        final String key = "" + System.nanoTime();
        final PackageListTask listTask = new PackageListTask(this,
                mainHandler, listFutures, listTasks,
                key, packageRoot, listener);
        listTasks.put(key, listTask);
        listFutures.put(key, executor.submit(listTask));
    }

    @Override
    public final void removePackage(String gameId, PackageRemoveListener listener) {
        final PackageRemoveTask removeTask = new PackageRemoveTask(mainHandler, removeFutures,
                removeTasks, gameId, new File(packageRoot, gameId), listener, tempDir);
        removeTasks.put(gameId, removeTask);
        removeFutures.put(gameId, executor.submit(removeTask));
    }

    @Override
    public final boolean setPackageInfo(String gameId, Bundle bundle) {
        String extra = bundle.getString("rt_package_extra");
        if (null != extra) {
            File appDir = new File(packageRoot, gameId);
            try {
                RuntimeUtils.checkDirectoryWritable(appDir);
            } catch (Exception e) {
                String errorLog = e.toString();
                RuntimeUtils.postLog(5, LOGTAG, errorLog);
                Log.e(LOGTAG, errorLog);
            }

            File descFile = new File(new File(appDir, COCOS_GAME_DETAIL_JSON).getAbsolutePath());
            JSONObject jsonObject = RuntimeUtils.readJsonFile(descFile);
            if (null != jsonObject) {
                try {
                    jsonObject.put("rt_package_extra", extra);
                    return RuntimeUtils.writeStringToFile(descFile, jsonObject.toString());
                } catch (JSONException e) {
                    String errorLog = e.getMessage();
                    if (null == errorLog) {
                        errorLog = "unknown error";
                    }
                    RuntimeUtils.postLog(5, LOGTAG, errorLog);
                    Log.e(LOGTAG, errorLog);
                }
            }
        }
        return false;
    }

}
