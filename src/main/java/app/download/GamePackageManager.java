/*
 * Finds where a game package lives and queues its download when needed, choosing between a package
 * shipped inside the app (the embedded package) and one previously downloaded and recorded in the
 * store's SharedPreferences under the game's mgId. loadPackage decides with the advanced config
 * flag, the optional version policy and a dotted-version comparison in checkEmbeddedVersion, and
 * reports through LoadCallback. downloadPackage reuses or creates a DownloadTask in the shared
 * DownloadManager queue, which is used here without locking, so callers are expected to stay on
 * one thread. removeDiskCacheLimit trims recorded packages to ten, deleting files per engine type.
 * Subclasses supply the directory layout, the install step and the download start.
 */
package app.download;

import app.core.ConnectRunnable;
import util.PathFormatter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import global.sud.hellopink.R;

import app.playback.ComponentHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import app.util.AppUtils;

import download.DownloadQueueHolder;
import app.preload.DownloadTask;
import download.DownloadManager;

import tech.sud.gip.base.ThreadUtils;
import tech.sud.gip.core.PkgDownloadStatus;
import tech.sud.gip.core.SUD_GIP;
import tech.sud.gip.logger.SudLogger;
import tech.sud.logger.LogUtils;

import game.bridge.PackageRemoveListener;
import game.bridge.PackageManagerHolder;
import gameruntime.PackageHost;

import app.packages.PackageListener;
import gamepackage.LoadCallback;
import game.GamePackage;

import request.PackageLoadType;
import request.DownloadRequest;
import comparator.PackageSortComparator;
import app.sysalor.DispatchTask;
import media.picker.DownloadCallback;
import app.callback.ProgressCallback;
import runtime.SequenceCounter;
import loading.InstallContext;
import app.prefs.PrefsStore;
import settings.ConfigManager;
import app.config.ConfigProvider;
import app.model.ConfigHolder;
import policy.VersionPolicy;
import app.runtime.RuntimeUtils;
import app.io.FileDeleter;
import cache.ExternalCacheProvider;
import sud.packagemanager.CocosPackageManager;
import result.RemoveResult;

public abstract class GamePackageManager {
    public static final String TAG = "SUD_GIP " + GamePackageManager.class.getSimpleName();
    /**
     * Backing store whose prefs map a game id string to a serialized GamePackage, and whose key
     * "sudrt_package_game_id_list" holds the ';'-separated ids that removeDiskCacheLimit walks.
     */
    public final PackageStore storage;
    /**
     * Attached as the processor of every task that downloadPackage creates, so each queued task is
     * handled by this manager's holder.
     */
    public final ComponentHolder componentHolder;

    public GamePackageManager(PackageStore holder) {
        // The holder is built with this manager before the storage field is assigned, so it must
        // not read storage during construction.
        this.componentHolder = new ComponentHolder(9, this);
        this.storage = holder;
    }

    /**
     * Implemented by subclasses to unpack or place a downloaded file for the described package.
     */
    public abstract void installPackage(File file, GamePackage gamePackageInfo, DispatchTask loadTask);

    public abstract void startDownload(String url, Object tag, ProgressCallback progressCallback, PackageListener packageListener);

    /**
     * Maps a name or URL to the local directory for it; downloadPackage passes the MD5 of the URL,
     * while getPackageDir passes a stored package URL.
     */
    public abstract String resolveDir(String path);


    /**
     * Tries sources in order and calls loadCallback exactly once per branch: the embedded path
     * when forced, then the embedded path under the version rules, then the cached download, else
     * an empty path with false and true.
     */
    public final void loadPackage(int engineType, long mgId, String version, final LoadCallback loadCallback) {
        // The advanced flag must be exactly the string "true"; when set, any non-empty embedded
        // path is returned without looking at versions or the cache.
        if ("true".equals(SUD_GIP.getCfg().getAdvancedConfigMap().get("priority_embedded_game_pkg"))) {
            String packagePath = SUD_GIP.getCfg().getEmbeddedMGPkgPath(mgId);
            if (!TextUtils.isEmpty(packagePath)) {
                callbackWithPath(mgId, packagePath, loadCallback);
                return;
            }
        }
        ConfigManager configManager = ConfigProvider.config;
        // Version checking stays on unless a loaded config holds a version policy that turns it
        // off.
        boolean isEnableVersionCheck = true;
        if (configManager != null) {
            ConfigHolder packageConfig = (ConfigHolder) configManager.config;
            VersionPolicy versionPolicy;
            if (packageConfig != null && (versionPolicy = packageConfig.versionPolicy) != null) {
                isEnableVersionCheck = versionPolicy.checkVersion;
            }
        }
        if (isEnableVersionCheck) {
            String packagePath = SUD_GIP.getCfg().getEmbeddedMGPkgPath(mgId);
            if (!TextUtils.isEmpty(packagePath)) {
                String embeddedVersion = null;
                Matcher matcher = Pattern.compile("\\d+(\\.\\d+){3}").matcher(packagePath);
                if (matcher.find()) {
                    embeddedVersion = matcher.group();
                }
                if (!TextUtils.isEmpty(embeddedVersion)) {
                    // With no requested version, the newer of the cache and the embedded copy
                    // wins; with a requested version, the embedded copy is used only on an exact
                    // match, otherwise control falls through to the cached download.
                    if (TextUtils.isEmpty(version)) {
                        checkEmbeddedVersion(mgId, embeddedVersion, packagePath, loadCallback);
                        return;
                    } else if (embeddedVersion.equals(version)) {
                        callbackWithPath(mgId, packagePath, loadCallback);
                        return;
                    }
                }
            }
        } else {
            // With version checking off, any embedded path is returned: directly when it has no
            // four-part version, otherwise after comparing against the cached copy.
            String packagePath = SUD_GIP.getCfg().getEmbeddedMGPkgPath(mgId);
            if (!TextUtils.isEmpty(packagePath)) {
                String embeddedVersion = null;
                Matcher matcher = Pattern.compile("\\d+(\\.\\d+){3}").matcher(packagePath);
                if (matcher.find()) {
                    embeddedVersion = matcher.group();
                }
                if (TextUtils.isEmpty(embeddedVersion)) {
                    callbackWithPath(mgId, packagePath, loadCallback);
                } else {
                    checkEmbeddedVersion(mgId, embeddedVersion, packagePath, loadCallback);
                }
                return;
            }
        }

        // A missing or unparsable entry yields null, and the method reports not found.
        GamePackage gamePackageInfo = AppUtils.parseModelConfig((this.storage.prefs).getString(String.valueOf(mgId), ""));
        if (gamePackageInfo != null) {
            LogUtils.file("RealSudGamePackageManager", "isPackageInstalled gamePackageInfo != null");
            SudLogger.d(TAG, "isPackageInstalled gamePackageInfo != null");
            if (!TextUtils.isEmpty(gamePackageInfo.fileNameMd5)) {
                // The cached file lives in the directory resolved from its download URL, named by
                // the stored fileNameMd5.
                String dir = getPackageDir(gamePackageInfo.url);
                File file = new File(dir, gamePackageInfo.fileNameMd5);
                DownloadRequest request = new DownloadRequest();
                request.mgId = 0L;
                request.engineType = 1;
                request.gameId = mgId + "";
                request.loadType = PackageLoadType.LoadMGPackageGamePackage;
                // The requested version goes into url so isPackageInstalled, which demands url
                // equal to version, passes only when the caller's version matches the stored one;
                // an empty requested version therefore never matches.
                request.url = version;
                request.version = gamePackageInfo.version;
                request.dir = dir;
                request.tag = gamePackageInfo.fileNameMd5;
                request.mgId = gamePackageInfo.mgId;
                request.engineType = engineType;
                boolean isOk = isPackageInstalled(request);
                LogUtils.file("RealSudGamePackageManager", "isPackageInstalled isOk=" + isOk);
                SudLogger.d(TAG, "isPackageInstalled isOk=" + isOk);
                if (isOk) {
                    // Refreshing lastUseTimestamp and saving it records the hit for the stored
                    // entry.
                    gamePackageInfo.lastUseTimestamp = System.currentTimeMillis();
                    this.storage.savePackageInfo(gamePackageInfo);
                    loadCallback.onResult(resolvePath(file.getAbsolutePath()), true, true);
                    return;
                }
                // A recorded package that fails validation has its prefs entry removed, so the
                // next call does not try it again.
                this.storage.removePackageInfo(String.valueOf(mgId));
            }
        }
        loadCallback.onResult("", false, true);
    }

    /**
     * Chooses between a cached download and the embedded package for the same mgId; the cache wins
     * only when it exists on disk and its version is strictly newer, in every other case the
     * embedded path is reported.
     */
    public final void checkEmbeddedVersion(final long mgId, String embeddedVersion, String embeddedPath, final LoadCallback loadCallback) {
        SharedPreferences prefs = this.storage.prefs;
        boolean exists = false;
        String cachedJson = prefs.getString(String.valueOf(mgId), "");
        GamePackage cachedInfo = AppUtils.parseModelConfig(cachedJson);
        // The cache counts only with both a version and a file name recorded and the file present
        // in the directory resolved from its URL.
        if (cachedInfo != null && !TextUtils.isEmpty(cachedInfo.version) && !TextUtils.isEmpty(cachedInfo.fileNameMd5)) {
            String absolutePath = new File(getPackageDir(cachedInfo.url), cachedInfo.fileNameMd5).getAbsolutePath();
            exists = absolutePath != null && new File(absolutePath).exists();
        }
        if (exists) {
            GamePackage gamePackageInfo2 = AppUtils.parseModelConfig(prefs.getString(String.valueOf(mgId), ""));
            // Each dot-separated part must parse as a long; a non-numeric part makes
            // Long.parseLong throw NumberFormatException.
            String[] split = gamePackageInfo2.version.split("\\.");
            String[] split2 = embeddedVersion.split("\\.");
            int length = Math.min(split.length, split2.length);
            long diff = 0;
            int i = 0;
            while (i < length) {
                diff = Long.parseLong(split[i]) - Long.parseLong(split2[i]);
                if (diff != 0) {
                    break;
                }
                i++;
            }
            // Positive when the cached version is newer than the embedded one
            int compare;
            if (diff != 0) {
                compare = diff > 0 ? 1 : -1;
            } else {
                compare = 0;
                for (int index = i; index < split.length; index++) {
                    if (Long.parseLong(split[index]) > 0) {
                        compare = 1;
                        break;
                    }
                }
                if (compare == 0) {
                    for (int index = i; index < split2.length; index++) {
                        if (Long.parseLong(split2[index]) > 0) {
                            compare = -1;
                            break;
                        }
                    }
                }
            }
            if (compare > 0) {
                File file = new File(getPackageDir(gamePackageInfo2.url), gamePackageInfo2.fileNameMd5);
                // Unlike loadPackage's cache hit, this result passes false as the last flag and
                // neither refreshes the timestamp nor runs isPackageInstalled.
                loadCallback.onResult(resolvePath(file.getAbsolutePath()), true, false);
                return;
            }
            callbackWithPath(mgId, embeddedPath, loadCallback);
            return;
        }

        callbackWithPath(mgId, embeddedPath, loadCallback);
    }

    /**
     * Overridable hook that every embedded-package result passes through; by default it reports
     * the path unchanged with true and false, and mgId is unused here.
     */
    public void callbackWithPath(long mgId, String embeddedPath, LoadCallback loadCallback) {
        loadCallback.onResult(embeddedPath, true, false);
    }

    /**
     * Overridable hook applied to cached file paths before they reach the callback; the default
     * returns the path unchanged.
     */
    public String resolvePath(String path) {
        return path;
    }

    public String getPackageDir(String path) {
        return resolveDir(path);
    }

    /**
     * Checks local files for a request whose url and version fields must be equal and non-empty;
     * game package types defer to FileDeleter.isPackageValid, core types check by engine, and
     * every other case logs the directory and returns false.
     */
    public boolean isPackageInstalled(DownloadRequest request) {
        String tag = DownloadManager.TAG;
        String url = request.url;
        if (url != null && !url.isEmpty()) {
            String version = request.version;
            if (version != null && version.equals(request.url)) {
                PackageLoadType loadType = request.loadType;
                if (loadType == PackageLoadType.LoadMGPackageGamePackage || loadType == PackageLoadType.PreloadPackageGamePackage) {
                    boolean isOk = FileDeleter.isPackageValid(request.mgId, request.dir, (String) request.tag);
                    LogUtils.file("SudDownloadManager", "isPackageInstalled isOk=" + isOk);
                    SudLogger.d(tag, "isPackageInstalled isOk=" + isOk);
                    return isOk;
                }
                if (loadType == PackageLoadType.LoadMGPackageCore || loadType == PackageLoadType.PreloadPackageCore) {
                    int engineType = request.engineType;
                    // For engine type 1 both the tagged package check and a check with mgId 0 and
                    // no tag on the same directory must pass.
                    if (engineType == 1) {
                        boolean isOk1 = FileDeleter.isPackageValid(request.mgId, request.dir, (String) request.tag);
                        boolean isOk2 = FileDeleter.isPackageValid(0L, request.dir, null);
                        LogUtils.file("SudDownloadManager", "isCoreInstalled isOK1=" + isOk1 + "  isOk2=" + isOk2);
                        SudLogger.d(tag, "isCoreInstalled isOK1=" + isOk1 + "  isOk2=" + isOk2);
                        if (isOk1 && isOk2) {
                            File file = new File(request.dir);
                            PrefsStore prefsStore = PrefsStore.of("TechSudMGPGlobal.sp");
                            // A one-time flag in the global prefs file makes the directory
                            // writable the first time a valid core is seen; later calls return
                            // true without touching permissions.
                            if (!prefsStore.prefs.getBoolean("key_fix_android14_read_only_cocos", false)) {
                                prefsStore.setFlag("key_fix_android14_read_only_cocos");
                                AppUtils.makeWritable(file);
                                return true;
                            }
                            return true;
                        }
                    } else if (engineType == 5) {
                        File file = new File(request.dir);
                        if (file.exists() && file.isDirectory()) {
                            File[] files = file.listFiles();
                            if (files != null && files.length > 0 && files[0].isFile() && files[0].length() > 0L) {
                                PrefsStore prefsStore = PrefsStore.of("TechSudMGPGlobal.sp");
                                if (!prefsStore.prefs.getBoolean("key_fix_android14_read_only_unity", false)) {
                                    prefsStore.setFlag("key_fix_android14_read_only_unity");
                                    AppUtils.makeWritable(file);
                                    return true;
                                }
                                return true;
                            }
                        }
                    }
                }
            }
        }
        AppUtils.appendAndLog(new StringBuilder("isPackageInstalled not exists:"), request.dir, "SudDownloadManager");
        SudLogger.d(tag, "isPackageInstalled not exists:" + request.dir);
        return false;
    }

    /**
     * Loads every package listed in the id list, sorts them with PackageSortComparator, and evicts
     * all but the last ten in that order; for 13 entries the first 3 are removed unless one has
     * keepMgId, which is skipped and leaves that total at eleven.
     */
    public final void removeDiskCacheLimit(long keepMgId) {
        List<GamePackage> list = new ArrayList<>(0);
        SharedPreferences prefs = this.storage.prefs;
        // Ids whose entries no longer parse are dropped silently, so they count neither toward the
        // ten nor for removal.
        String[] split = prefs.getString("sudrt_package_game_id_list", "").split(";");
        for (String gameId : split) {
            GamePackage info = AppUtils.parseModelConfig(prefs.getString(gameId, ""));
            if (info != null) {
                list.add(info);
            }
        }
        Collections.sort(list, new PackageSortComparator(0));
        if (list.size() > 10) {
            for (GamePackage info : list.subList(0, list.size() - 10)) {
                if (info.mgId != keepMgId) {
                    LogUtils.file("RealSudGamePackageManager", "removeDiskCacheLimit mgId:" + info.mgId);
                    // The prefs entry is removed before the files, so a failed deletion still
                    // leaves the package unlisted.
                    this.storage.removePackageInfo(String.valueOf(info.mgId));
                    int engineType = info.engine;
                    // Engine 1 and unknown engines delete from this manager's own directory;
                    // engine 2 asks the Cocos package host to remove the package named by mgId and
                    // only logs when no host exists.
                    if (1 == engineType) {
                        String parent = getPackageDir(info.url);
                        FileDeleter.delete(parent + "/" + info.fileNameMd5);
                    } else if (5 == engineType) {
                        // Unity packages lie in the Unity manager's folder, whatever manager evicts them.
                        String outputDir = new ExternalCacheProvider(RuntimeUtils.getAppContext(), this.storage).getPackageDir(info.url);
                        FileDeleter.delete(outputDir + "/" + info.fileNameMd5);
                    } else if (2 == engineType) {
                        PackageHost packageHost = CocosPackageManager.getPackageManager();
                        if (packageHost == null) {
                            LogUtils.file("CocosRealSudGamePackageManager", "removeCachePackageFile but packageManager is null");
                        } else {
                            String packageName = info.mgId + "";
                            final RemoveResult removeResult = new RemoveResult();
                            ((PackageManagerHolder) packageHost).packageManager.removePackage(packageName, new PackageRemoveListener(removeResult));
                        }
                    } else {
                        String parent2 = getPackageDir(info.url);
                        FileDeleter.delete(parent2 + "/" + info.fileNameMd5);
                    }
                }
            }
        }
    }

    /**
     * Names the file by the MD5 of the URL plus its extension, for example "<md5>.zip", in a
     * directory resolved from the bare MD5, then reuses or queues a task and returns its id, or 0
     * when a task cannot be created.
     */
    public final long downloadPackage(DownloadRequest downloadRequest, PackageListener packageListener) {
        String localName = RuntimeUtils.md5OfString(downloadRequest.url);
        String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(downloadRequest.url);
        String fileName = localName;
        if (!TextUtils.isEmpty(fileExtensionFromUrl)) {
            fileName = PathFormatter.join(localName, ".", fileExtensionFromUrl);
        }
        String dir = resolveDir(localName);
        // The directory is created up front so the task can write into it; mkdirs returns false
        // without throwing when it already exists.
        new File(dir).mkdirs();
        GamePackage gamePackageInfo = new GamePackage();
        gamePackageInfo.engine = downloadRequest.engineType;
        gamePackageInfo.url = downloadRequest.url;
        gamePackageInfo.mgIdText = "" + (gamePackageInfo.mgId = downloadRequest.mgId);
        gamePackageInfo.version = downloadRequest.version;
        gamePackageInfo.fileNameMd5 = fileName;
        // The request's tag becomes the GamePackage describing this download, replacing any
        // earlier tag.
        downloadRequest.tag = gamePackageInfo;
        LogUtils.file("RealSudGamePackageManager", "downloadPackage");
        SudLogger.d(TAG, "downloadPackage");
        DownloadManager downloadManager = DownloadQueueHolder.manager;
        DownloadListener downloadListener = new DownloadListener(this, packageListener, downloadRequest);
        AppUtils.appendAndLog(new StringBuilder("downloadPackage:"), downloadRequest.gameId, "SudDownloadManager");
        SudLogger.d(DownloadManager.TAG, "downloadPackage:" + downloadRequest.gameId);
        List<DownloadTask> list = downloadManager.tasks;
        int size = list.size();
        int i = 0;
        DownloadTask task = null;
        while (i < size) {
            DownloadTask candidate = list.get(i++);
            // A queued task is reused only when gameId, URL, directory and file name all match, so
            // two requests for one URL under different game ids get separate tasks.
            if (candidate != null && Objects.equals(candidate.gameId, downloadRequest.gameId) && Objects.equals(candidate.request.url, downloadRequest.url) && Objects.equals(candidate.dir, dir) && Objects.equals(candidate.fileName, fileName)) {
                task = candidate;
                break;
            }
        }
        boolean isEmpty = false;
        if (task == null) {
            try {
                SequenceCounter counter;
                // The id comes from incrementing the manager's shared counter, so the first task
                // gets 1 and 0 stays free to mean failure.
                task = new DownloadTask(downloadRequest, (counter = downloadManager.idCounter).value = counter.value + 1L, dir, fileName, downloadManager.downloadConfig);
            } catch (Exception e) {
                LogUtils.file("SudDownloadManager", "create download task error:" + LogUtils.getErrorInfo(e));
                String message = "create download task error:" + e;
                // On failure the error reaches the listener's callback on the UI thread with code
                // -1 and the method returns 0.
                ThreadUtils.postUITask(new ConnectRunnable(message, downloadListener.callback, -1, null));
                task = null;
            }
            if (task == null) {
                return 0L;
            }
            task.addListener(downloadListener);
            task.processor = this.componentHolder;
            PkgDownloadStatus pkgDownloadStatus = PkgDownloadStatus.PKG_DOWNLOAD_WAITING;
            task.status = pkgDownloadStatus;
            task.statusTime = System.currentTimeMillis();
            task.notifyStatus(pkgDownloadStatus);
            list.add(task);
            // isEmpty is true only when this call created the task, which gates the duplicate
            // replacement below.
            isEmpty = true;
        } else {
            task.addListener(downloadListener);
        }
        long id = task.taskId;
        PkgDownloadStatus currentStatus = task.status;
        // A paused, completed or canceled task is put back to waiting so schedule picks it up
        // again; running or waiting tasks keep their status.
        if (currentStatus == PkgDownloadStatus.PKG_DOWNLOAD_PAUSE || currentStatus == PkgDownloadStatus.PKG_DOWNLOAD_COMPLETED || currentStatus == PkgDownloadStatus.PKG_DOWNLOAD_CANCELED) {
            PkgDownloadStatus waitingStatus = PkgDownloadStatus.PKG_DOWNLOAD_WAITING;
            task.status = waitingStatus;
            task.statusTime = System.currentTimeMillis();
            task.notifyStatus(waitingStatus);
        }
        PackageLoadType loadType = downloadRequest.loadType;
        // Load requests, not preloads, jump to the front of the queue; remove guards against
        // inserting a task that is not in the list.
        if (loadType == PackageLoadType.LoadMGPackageCore || loadType == PackageLoadType.LoadMGPackageGamePackage) {
            if (list.remove(task)) {
                list.add(0, task);
            }
        }
        downloadManager.schedule();
        // When a newly created preferred task covers a game package, the first non-preferred task
        // for the same game that also carries a game package load type is replaced: its listeners
        // move to the new task and it is canceled.
        if (isEmpty && task.isPreferred()) {
            List<PackageLoadType> loadTypes = task.loadTypes;
            int typeCount = loadTypes.size();
            for (int index = 0; index < typeCount; index++) {
                PackageLoadType taskLoadType = loadTypes.get(index);
                if (taskLoadType != PackageLoadType.LoadMGPackageGamePackage && taskLoadType != PackageLoadType.PreloadPackageGamePackage) {
                    continue;
                }
                String gameId = task.gameId;
                DownloadTask repeatedTask = null;
                int taskCount = list.size();
                int taskIndex = 0;
                while (true) {
                    if (taskIndex >= taskCount) {
                        break;
                    }
                    DownloadTask candidate = list.get(taskIndex++);
                    if (Objects.equals(candidate.gameId, gameId) && !candidate.isPreferred()) {
                        List<PackageLoadType> candidateTypes = candidate.loadTypes;
                        int candidateTypeCount = candidateTypes.size();
                        int typeIndex = 0;
                        while (typeIndex < candidateTypeCount) {
                            PackageLoadType packageLoadType = candidateTypes.get(typeIndex++);
                            if (packageLoadType == PackageLoadType.LoadMGPackageGamePackage || packageLoadType == PackageLoadType.PreloadPackageGamePackage) {
                                repeatedTask = candidate;
                                break;
                            }
                        }
                        if (repeatedTask != null) {
                            break;
                        }
                    }
                }
                if (repeatedTask != null) {
                    List<DownloadListener> listeners = repeatedTask.listeners;
                    LogUtils.file("SudDownloadManager", "replaceTask:" + id);
                    if (task != repeatedTask) {
                        int listenerCount = listeners.size();
                        int listenerIndex = 0;
                        while (listenerIndex < listenerCount) {
                            DownloadListener listener = listeners.get(listenerIndex++);
                            task.addListener(listener);
                        }
                        listeners.clear();
                    }
                    repeatedTask.cancel();
                }
                // The outer loop stops after the first game package load type, so at most one task
                // is replaced per call.
                break;
            }
        }
        return id;
    }

    /**
     * Reports the install stages for the InstallContext held as the callback's owner: start and
     * downloading, then finish plus advanceLoading(3), with every on-screen step skipped when the
     * context is silent.
     */
    public static void onInstallProgress(final DownloadCallback downloadCallback) {
        LogUtils.file("SudGameLoadingStageLoadPackage", "PackageInstallListener.onInstallStart");
        SudLogger.d(InstallContext.logTag, "PackageInstallListener.onInstallStart");

        // The callback's owner must be an InstallContext; any other owner fails this cast with
        // ClassCastException.
        InstallContext installContext = (InstallContext) downloadCallback.owner;
        Context context = installContext.context;
        ComponentHolder componentHolder = installContext.componentHolder;
        if (!installContext.silent) {
            installContext.componentHolder.showLoadingStage(installContext.context.getString(R.string.fsm_mgp_game_loading_stage_loadPackage_install_game_package_start));
        }
        if (!installContext.silent) {
            componentHolder.showLoadingStage(context.getString(R.string.fsm_mgp_game_loading_stage_loadPackage_install_game_package_downloading));
        }

        LogUtils.file("SudGameLoadingStageLoadPackage", "PackageInstallListener.onSuccess");
        SudLogger.d(InstallContext.logTag, "PackageInstallListener.onSuccess");
        if (!installContext.silent) {
            componentHolder.showLoadingStage(context.getString(R.string.fsm_mgp_game_loading_stage_loadPackage_install_game_package_download_finish));
            componentHolder.advanceLoading(3);
        }
    }
}
