/*
 * Runs one of five background jobs chosen by kind, casting the four Object fields back to the
 * types that branch expects, so a kind paired with the wrong arguments fails with
 * ClassCastException. Kind 0 posts a refresh-token request and hands the parsed outcome to the UI
 * thread through ResultRunnable. Kind 1 deletes the previously recorded package file for a game
 * and then installs the new one on the current thread. Kinds 2 and 3 settle one network detection
 * step, on failure or on open, and only the first of them counts. Any other kind fills the shared
 * ResourceCache once.
 */
package app.core;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import sdk.ZipUtils;

import app.download.GamePackageManager;
import app.sysalor.DispatchTask;
import app.playback.ComponentHolder;
import app.util.AppUtils;

import game.GamePackage;

import app.net.events.RequestDecorator;
import logging.RequestExtras;
import codec.Digests;

import app.services.CacheHolder;

import app.io.FileDeleter;

import app.model.ConfigManager;

import app.refresh.RefreshTokenCallback;
import app.download.PackageStore;

import app.detection.DetectionCollector;
import app.detection.DetectionCompletion;
import app.detection.DetectionStepHolder;
import app.detection.DetectionTask;

import app.cache.CacheEntry;
import app.cache.CacheProvider;
import app.cache.ResourceCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import okhttp3.Response;

import org.json.JSONObject;

import tech.sud.gip.base.ThreadUtils;
import tech.sud.gip.core.network.detection.NetworkDetectionStatus;
import tech.sud.gip.core.network.detection.NetworkDetectionStep;
import tech.sud.gip.core.network.detection.NetworkDetectionStepResult;
import tech.sud.gip.logger.SudLogger;
import tech.sud.logger.LogUtils;

public final class BackgroundTask implements Runnable {
    /**
     * Selects the branch in run; the meaning and type of owner, input, extra and listener depend
     * on it.
     */
    public final int kind;
    public final Object owner;
    public final Object input;
    public final Object extra;
    public final Object listener;

    /**
     * General constructor; arguments land in the fields of the same name, and kind comes last.
     */
    public BackgroundTask(Object owner, Object input, Object extra, Object listener, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.input = input;
        this.extra = extra;
        this.listener = listener;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                RuntimeHttpService dispatcher = (RuntimeHttpService) this.owner;
                String refreshToken = (String) this.input;
                String url = (String) this.extra;
                RefreshTokenCallback config = (RefreshTokenCallback) this.listener;
                dispatcher.getClass();
                // Defaults describe success, so only a non-zero ret_code or a caught exception
                // changes the code sent to the callback.
                int code_ret = 0;
                String msg = "success";
                ConfigManager data = null;
                try {
                    JSONObject requestJson = new JSONObject();
                    requestJson.put("refresh_token", refreshToken);
                    String body = requestJson.toString();
                    // Each request gets a fresh value digested from a random UUID, passed to
                    // Header.post as its third argument.
                    String timestamp = Digests.digest(UUID.randomUUID().toString());
                    RequestDecorator interceptor = new RequestExtras();
                    BodyWriter callback = new BodyWriter(body, 0);
                    String response = Header.post(url, body, timestamp, interceptor, null, null, callback);

                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws when ret_code is missing or not a number, which sends control
                    // to the catch block with code_ret still 0.
                    code_ret = jsonObject.getInt("ret_code");
                    msg = jsonObject.optString("ret_msg");
                    // Only a zero ret_code reads the data object; a non-zero code leaves data
                    // null, and ResultRunnable then calls onError with that code.
                    if (code_ret == 0) {
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        ConfigManager tokenData = new ConfigManager();
                        tokenData.first = dataJson.getString("access_token");
                        tokenData.second = dataJson.getString("refresh_token");
                        // ResultRunnable halves this value and multiplies it by 1000 to get the
                        // refresh interval in milliseconds.
                        tokenData.value = dataJson.getInt("expires_in");
                        data = tokenData;
                    }
                } catch (Exception e) {
                    String errorMsg = "refreshToken error :" + LogUtils.getErrorInfo(e);
                    SudLogger.e(RuntimeHttpService.TAG, errorMsg);
                    LogUtils.file("RuntimeHttpService", errorMsg);
                    // A non-zero server code already read is kept; otherwise the exception is
                    // mapped through ZipUtils.errorCode and its text becomes the message.
                    if (code_ret == 0) {
                        code_ret = ZipUtils.errorCode(e);
                        msg = e.toString();
                    }
                }
                // The outcome is always delivered on the UI thread, whether the request succeeded,
                // returned an error code or threw.
                ResultRunnable mainTask = new ResultRunnable(code_ret, config, data, msg);
                ThreadUtils.postUITask(mainTask);
                return;
            }
            case 1: {
                ComponentHolder componentHolder = (ComponentHolder) this.owner;
                File processedFile = (File) this.input;
                GamePackage gamePackageInfo = (GamePackage) this.extra;
                DispatchTask task = (DispatchTask) this.listener;
                componentHolder.getClass();
                LogUtils.file("RealSudGamePackageManager", "processor onDownloadSuccess 子线程start:" + processedFile.getAbsolutePath());
                GamePackageManager gamePackageManager = (GamePackageManager) componentHolder.target;
                long gameId = gamePackageInfo.mgId;
                PackageStore config2 = gamePackageManager.storage;
                String gameIdString = String.valueOf(gameId);
                SharedPreferences sp = config2.prefs;
                // The preferences map the game id string to the stored description of the last
                // package; a missing entry yields an empty string, which goes to
                // AppUtils.parseModelConfig.
                String oldPackageStr = sp.getString(gameIdString, "");

                GamePackage oldPackage = AppUtils.parseModelConfig(oldPackageStr);
                // Deletion is attempted only when the stored record names a file, since the old
                // path is built from its fileNameMd5.
                if (oldPackage != null && !TextUtils.isEmpty(oldPackage.fileNameMd5)) {
                    File packageDir = new File(gamePackageManager.getPackageDir(oldPackage.url));
                    File oldPackageFile = new File(packageDir, oldPackage.fileNameMd5);
                    // File.equals compares paths, so when the new file has the same path as the
                    // old one it is kept rather than deleted just before installing it.
                    if (!oldPackageFile.equals(processedFile)) {
                        String filePath = oldPackageFile.getAbsolutePath();
                        LogUtils.file("RealSudGamePackageManager", "deleteOldPackage oldFile:" + filePath + " newFile:" + processedFile.getAbsolutePath());
                        FileDeleter.delete(filePath);
                    }
                }
                // Installation runs after any deletion, on this same background thread.
                gamePackageManager.installPackage(processedFile, gamePackageInfo, task);
                return;
            }
            case 2: {
                DetectionTask detectionTask = (DetectionTask) this.owner;
                String requestUrl = (String) this.input;
                Throwable error = (Throwable) this.extra;
                DetectionStepHolder stepHolder = (DetectionStepHolder) this.listener;
                // The finished flag lets only the first of the failure (kind 2) and open (kind 3)
                // callbacks for this task record a result; later calls return at once.
                if (!detectionTask.finished) {
                    detectionTask.finished = true;
                    LogUtils.file("NetworkDetectionTask", "onFailure:" + requestUrl + " error:" + LogUtils.getErrorInfo(error));
                    // The error is turned into a numeric code with ZipUtils.errorCode, and its
                    // toString text becomes the message.
                    int code = ZipUtils.errorCode(error);
                    String msg = error.toString();
                    NetworkDetectionStepResult report = new NetworkDetectionStepResult();
                    report.code = code;
                    report.msg = msg;
                    NetworkDetectionStep step = stepHolder.step;
                    step.status = NetworkDetectionStatus.COMPLETED;
                    step.result = report;
                    DetectionCollector collector = detectionTask.collector;
                    // A failure ends the whole detection straight away: ResultRunnable mode 2
                    // builds the final result with this code and message and copies every step,
                    // finished or not.
                    ThreadUtils.postUITask(new ResultRunnable(collector, code, msg, 2));
                }
                return;
            }
            case 3: {
                DetectionTask task2 = (DetectionTask) this.owner;
                Response response = (Response) this.extra;
                String url2 = (String) this.input;
                DetectionStepHolder stepHolder2 = (DetectionStepHolder) this.listener;
                if (!task2.finished) {
                    task2.finished = true;
                    // Logs the body as null when either the response or its body is null.
                    LogUtils.file("NetworkDetectionTask", "onOpen:" + url2 + " body:" + ((response == null || response.body() == null) ? null : response.body().toString()));
                    NetworkDetectionStepResult res = new NetworkDetectionStepResult();
                    res.code = 0;
                    res.msg = "success";
                    NetworkDetectionStep step2 = stepHolder2.step;
                    step2.status = NetworkDetectionStatus.COMPLETED;
                    step2.result = res;
                    DetectionCollector col = task2.collector;
                    // A successful step only adds to the count; the completion is posted when the
                    // count reaches total, so with total 3 the third success posts it.
                    col.done++;
                    if (col.done == col.total) {
                        ThreadUtils.postUITask(new DetectionCompletion(col, 1));
                    }
                }
                return;
            }
            default: {

                CacheHolder myHolder = (CacheHolder) this.owner;
                SparseArray idMap = (SparseArray) this.input;
                ArrayList nameMap = (ArrayList) this.extra;
                HashMap extrasMap = (HashMap) this.listener;
                // The default branch fills the ResourceCache taken from the holder's provider with
                // the given ids, names and extras.
                ResourceCache cache = ((CacheProvider) myHolder.provider).cache;
                // Locks the cache so the emptiness check and all the additions below happen as one
                // step against other fillers that lock it.
                synchronized (cache) {

                    // The cache is only filled while every collection in it is still empty.
                    if (!(cache.ids == null || cache.ids.size() <= 0) || !(cache.names == null || cache.names.size() <= 0) || !(cache.extras == null || cache.extras.size() <= 0) || !(cache.values == null || cache.values.size() <= 0) || !(cache.sortedIds == null || cache.sortedIds.size() <= 0)) {
                        // A null collection counts as empty here, so only a non-null collection
                        // that already has entries stops the fill.
                        return;
                    }
                    int i = 0;
                    if (cache.ids != null) {
                        // Copies each SparseArray entry under its own key, in index order.
                        for (i = 0; i < idMap.size(); ++i) {

                            cache.ids.put(idMap.keyAt(i), (CacheEntry) idMap.valueAt(i));
                        }
                        // sortedIds is filled only when ids is non-null as well, and ends in
                        // ascending order; entries with ids 7, 2 and 5 give 2, 5, 7.
                        if (cache.sortedIds != null) {
                            i = 0;
                            for (int n = idMap.size(); i < n; ++i) {
                                CacheEntry en = (CacheEntry) idMap.valueAt(i);
                                cache.sortedIds.add(en.id);
                            }
                            Collections.sort(cache.sortedIds);
                        }
                    }

                    if (cache.names != null) {
                        // Names are appended in list order, duplicates included.
                        cache.names.addAll(nameMap);
                    }

                    if (cache.extras != null) {
                        // Each key of extrasMap is copied with its value, so the cache ends up
                        // with the same pairs.
                        for (String urlKey : (Set<String>) extrasMap.keySet()) {
                            String filePath = (String) extrasMap.get(urlKey);
                            cache.extras.put(urlKey, filePath);
                        }
                    }

                    return;
                }
            }
        }
    }

    /**
     * Kind 3 constructor; note that url goes to input and response to extra, matching the casts in
     * case 3.
     */
    public BackgroundTask(DetectionTask owner, Response response, String url, DetectionStepHolder listener) {
        this.kind = 3;
        this.owner = owner;
        this.extra = response;
        this.input = url;
        this.listener = listener;
    }
}
