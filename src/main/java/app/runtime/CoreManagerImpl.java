/*
 * Manages runtime cores: downloading them into a cache, reading installed core info, and
 * installing, listing and removing cores on background workers. Downloads go through one lazily
 * created CoreDownloadState that groups listeners by source URL, so repeated requests for the same
 * URL share a single transfer. Install, list and remove each submit a task to the executor and
 * record both the task and its Future under the same key, which lets cancelCoreRequest cancel the
 * Future and then tell the task's listener. Download results come back through handler posts on
 * the main looper.
 */
package app.runtime;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cocos.game.CocosGameCoreManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;

import app.core.CoreNotifyTask;
import util.PathFormatter;
import app.playback.ComponentHolder;
import tech.sud.gip.asr.base.CacheStore;

/**
 * Implements the core manager on top of the downloader (CacheStore) and an executor. Install tasks are keyed
 * by core path, remove tasks by core name, and list tasks by a nanoTime string. Each key is stored
 * in a callback map and a matching future map, so cancelling can reach both.
 */
public final class CoreManagerImpl
implements CocosGameCoreManager
{

    /**
     * Holds CoreInstallTask objects keyed by the "rt_core_path" string. The matching Future is
     * stored in installFutures under the same String instance.
     */
    public final WeakHashMap installCallbacks = new WeakHashMap();
    /**
     * Holds CoreListTask objects keyed by the nanoTime string built in listCore.
     */
    public final WeakHashMap listCallbacks = new WeakHashMap();
    /**
     * Holds CoreRemoveTask objects keyed by core version, so a new remove for the same version
     * replaces the earlier entry.
     */
    public final WeakHashMap removeCallbacks = new WeakHashMap();
    /**
     * As a WeakHashMap, an entry can disappear once nothing else strongly references its key
     * string. Cancellation only reaches tasks whose entries are still present.
     */
    public final WeakHashMap installFutures = new WeakHashMap();
    public final WeakHashMap listFutures = new WeakHashMap();
    public final WeakHashMap removeFutures = new WeakHashMap();
    public final File coresDir;
    public final File cacheDir;
    public final CacheStore downloader;
    public final ExecutorService executor;
    /**
     * Created on the first downloadCore call and reused by every later call. cancelCoreRequest
     * empties its listener map but keeps the session.
     */
    public CoreDownloadState coreSession;

    public CoreManagerImpl(CacheStore downloadBridge, ExecutorService executorService, File file, File file2) {
        this.downloader = downloadBridge;
        this.executor = executorService;
        this.coresDir = file;
        this.cacheDir = file2;
    }

    @Override
    public final void cancelCoreRequest() {
        // Clearing the listeners before cancelling the tag means callbacks from the cancelled
        // transfer find no one to notify.
        CoreDownloadState coreDownloadState = this.coreSession;
        if (coreDownloadState != null) {
            ((HashMap)coreDownloadState.listeners).clear();
            ((CacheStore)coreDownloadState.bridge).state.cancelByTag("rt_core_download");
        }
        for (Map.Entry entry : (Set<Map.Entry>)this.installFutures.entrySet()) {
            CoreInstallTask installTask;
            // Future.cancel returns false for tasks that already finished or were already
            // cancelled, so only tasks that were actually stopped, and not yet flagged done, get
            // the failure callback.
            if (!((Future)entry.getValue()).cancel(true) || (installTask = (CoreInstallTask)this.installCallbacks.get((String)entry.getKey())) == null || installTask.done) continue;
            installTask.listener.onInstallFailure(new Throwable("installation cancelled"));
        }
        // Both maps are cleared after the loop so it never changes the map it is iterating.
        this.installFutures.clear();
        this.installCallbacks.clear();
        for (Map.Entry entry : (Set<Map.Entry>)this.removeFutures.entrySet()) {
            CoreRemoveTask removeTask;
            // Same rule as for installs: notify only when cancel succeeded and the task has not
            // set finished.
            if (!((Future)entry.getValue()).cancel(true) || (removeTask = (CoreRemoveTask)this.removeCallbacks.get((String)entry.getKey())) == null || removeTask.finished) continue;
            removeTask.callback.onRemoveFailure(new Throwable("core removing cancelled"));
        }
        this.removeFutures.clear();
        this.removeCallbacks.clear();
        for (Map.Entry entry : (Set<Map.Entry>)this.listFutures.entrySet()) {
            CoreListTask listTask;
            // List tasks are looked up by the nanoTime key from listCore.
            if (!((Future)entry.getValue()).cancel(true) || (listTask = (CoreListTask)this.listCallbacks.get(entry.getKey())) == null || listTask.done) continue;
            listTask.listener.onListFailure(new Throwable("listing cancelled"));
        }
        this.listFutures.clear();
        this.listCallbacks.clear();
    }

    @Override
    public final void downloadCore(Bundle bundle, CocosGameCoreManager.CoreDownloadListener coreDownloadListener) {
        // The session captures the directory paths once, so later calls reuse those paths.
        if (this.coreSession == null) {
            String coresPath = this.coresDir.getAbsolutePath();
            String cachePath = this.cacheDir.getAbsolutePath();
            CoreDownloadState state = new CoreDownloadState(0);
            state.bridge = this.downloader;
            state.coresDir = coresPath;
            state.cacheDir = cachePath;
            state.listeners = new HashMap();
            state.handler = new Handler(Looper.getMainLooper());
            this.coreSession = state;
        }
        CoreDownloadState session = this.coreSession;
        String cachePath = (String)session.cacheDir;
        HashMap listeners = (HashMap)session.listeners;
        String url = bundle.getString("rt_core_url", null);
        // Both null and "" fail at once, before any listener is registered for the URL.
        if (TextUtils.isEmpty(url)) {
            coreDownloadListener.onDownloadFailure(new IllegalArgumentException("KEY_CORE_URL is not set"));
            return;
        }
        List list = (List)listeners.get(url);
        // A non-null list means a download for this URL is already in progress. The caller joins
        // it instead of starting a second transfer.
        if (list != null) {
            // a download for this url is already running; just attach the listener
            if (!list.contains(coreDownloadListener)) {
                coreDownloadListener.onDownloadStart();
                list.add(coreDownloadListener);
            }
            return;
        }
        ArrayList newList = new ArrayList();
        newList.add(coreDownloadListener);
        listeners.put(url, newList);
        CoreDownloader coreDownloader = new CoreDownloader(session);
        String hash = bundle.getString("rt_core_hash", null);
        coreDownloader.sourceUrl = url;
        // Gives each URL its own cache folder, cacheDir + "/core_" + md5(url) + "/", so different
        // URLs never share a detail.json.
        coreDownloader.cacheDir = PathFormatter.join(cachePath, "/core_").append(RuntimeUtils.md5OfString(url)).append("/").toString();
        File dir = new File(coreDownloader.cacheDir);
        // The failure is posted with code 4 through the session handler, the same route used for
        // download errors.
        if (!dir.exists() && !dir.mkdirs()) {
            String message = PathFormatter.describe("no permission to make dirs at", cachePath);
            IllegalAccessException exception = new IllegalAccessException(message);
            ((Handler)session.handler).post(new CoreNotifyTask(session, url, 4, exception));
            return;
        }
        File detailFile = new File(coreDownloader.cacheDir, "detail.json");
        // A cached detail.json survives only when a hash was given and the file's MD5 equals it.
        // With no hash the file is always deleted and fetched again.
        if (detailFile.exists()) {
            // drop a cached detail.json that does not match the expected hash
            if (!TextUtils.isEmpty(hash)) {
                if (!hash.equals(RuntimeUtils.md5OfFile(detailFile))) {
                    detailFile.delete();
                }
            } else {
                detailFile.delete();
            }
        }
        // At this point the list holds only the listener added above, so only that listener
        // receives onDownloadStart.
        List pending = (List)listeners.get(url);
        if (pending != null) {
            for (CocosGameCoreManager.CoreDownloadListener listener : (List<CocosGameCoreManager.CoreDownloadListener>)pending) {
                listener.onDownloadStart();
            }
        }
        // A surviving detail.json skips the fetch and goes straight to downloading the files it
        // describes.
        if (detailFile.exists()) {
            coreDownloader.startDownload(detailFile.getPath());
            return;
        }
        // Mode 0 marks this callback as the detail.json stage. Its onFileDone then calls
        // startDownload with the saved file.
        String detailPath = detailFile.getAbsolutePath();
        ((CacheStore)coreDownloader.host.bridge).download("rt_core_download", url, hash, detailPath, new PluginDownloadCallback(coreDownloader, url, hash, detailPath, 0));
    }

    @Override
    public final Bundle getCoreInfo(String coreVersion) {
        // The version string is used directly as a subfolder name under coresDir.
        File coreDir = new File(this.coresDir, coreVersion);
        String versionDesc = null;
        if (!coreDir.exists()) {
            return null;
        }
        File file = new File(coreDir, "detail.json");
        if (!file.exists()) {
            return null;
        }
        // The version and the JSONArray in target are read from the detail.json file.
        ComponentHolder holder = new ComponentHolder(file.getAbsolutePath());
        Bundle bundle = new Bundle();
        bundle.putString("rt_core_path", coreDir.getAbsolutePath());
        bundle.putString("rt_core_version", holder.getVersion());
        JSONArray versionInfo = (JSONArray)holder.target;
        if (versionInfo != null) {
            try {
                // The description is element 5 of that array. If the read throws, the error is
                // logged at level 5 and the bundle carries a null description.
                versionDesc = versionInfo.getString(5);
            }
            catch (JSONException jSONException) {
                String message = jSONException.toString();
                RuntimeUtils.postLog(5, "i", message);
                Log.e("i", message);
            }
        }
        bundle.putString("rt_core_version_desc", versionDesc);
        return bundle;
    }

    @Override
    public final void installCore(Bundle bundle, CocosGameCoreManager.CoreInstallListener coreInstallListener) {
        CoreInstallTask coreInstallTask = new CoreInstallTask(this.coresDir.getAbsolutePath(), bundle, coreInstallListener);
        // The core path is the key for both maps. A second install with the same path replaces the
        // first task and Future there, so cancelCoreRequest can then reach only the newer one.
        String corePath = bundle.getString("rt_core_path");
        this.installCallbacks.put(corePath, coreInstallTask);
        // The task is registered before it is submitted, so a finished task can still be found in
        // installCallbacks.
        Future future = this.executor.submit(coreInstallTask);
        this.installFutures.put(corePath, future);
    }

    @Override
    public final void listCore(CocosGameCoreManager.CoreListListener coreListListener) {
        // A nanoTime string gives each list call its own key, so concurrent list requests do not
        // overwrite each other.
        String key = "" + System.nanoTime();
        CoreListTask coreListTask = new CoreListTask(this.coresDir.getAbsolutePath(), coreListListener);
        this.listCallbacks.put(key, coreListTask);
        Future future = this.executor.submit(coreListTask);
        this.listFutures.put(key, future);
    }

    @Override
    public final void removeCore(String coreVersion, CocosGameCoreManager.CoreRemoveListener coreRemoveListener) {
        // Every earlier remove task still in the map gets latest set to false, leaving only the
        // newest request marked latest.
        Iterator iterator = this.removeCallbacks.entrySet().iterator();
        while (iterator.hasNext()) {
            CoreRemoveTask coreRemoveTask = (CoreRemoveTask)((Map.Entry)iterator.next()).getValue();
            if (coreRemoveTask == null) continue;
            coreRemoveTask.latest = false;
        }
        CoreRemoveTask coreRemoveTask = new CoreRemoveTask(this.coresDir.getAbsolutePath(), coreVersion, coreRemoveListener);
        coreRemoveTask.latest = true;
        this.removeCallbacks.put(coreVersion, coreRemoveTask);
        Future future = this.executor.submit(coreRemoveTask);
        this.removeFutures.put(coreVersion, future);
    }
}
