/*
 * Routes callbacks from many libraries and game-loading steps to one backing object. Each instance
 * keeps a numeric kind and an untyped target, and each method casts target to the type that method
 * expects. Callers must pair the constructor arguments with the methods they will call, or the
 * cast throws ClassCastException. The roles are: advancing and failing the game-loading step
 * sequence and starting the chosen engine; checking downloaded package hashes; feeding Glide
 * fetchers; finishing plugin uninstalls and package installs; reading and verifying a detail JSON
 * array; Reed-Solomon error correction; permission dialogs; and streaming server-sent lines to the
 * UI thread.
 */
package app.playback;

import app.core.BackgroundTask;
import app.core.CompletionTask;
import app.core.DispatchTask;
import util.PathFormatter;

import app.runtime.RuntimeUtils;
import app.runtime.CoreDownloadState;
import app.runtime.PluginManager;

import decode.DecodeResult;

import app.chooser.ChooserController;
import app.chooser.PendingAction;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;

import app.holder.LoaderHolder;

import com.cocos.game.CocosGameConfigV2;
import com.cocos.game.CocosGamePluginManagerV2;

import app.model.LargeModelConfig;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.StreamAssetPathFetcher;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;
import com.bumptech.glide.load.model.AssetUriLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.UriLoader;

import app.socket.GipWebSocket;

import app.download.DownloadListener;

import app.io.DensityUtils;
import app.io.FileDeleter;

import app.picker.SelectionHandler;

import app.ai.LargeModelSession;

import coding.galois.GaloisField;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import handlers.ActivityResultHandler;

import media.picker.DownloadCallback;

import global.sud.hellopink.GameActivity;
import global.sud.hellopink.R;

import app.ui.DialogClickListener2;
import app.ui.GameSession;
import app.ui.CompositeCallback;
import app.ui.GameSession2;
import app.ui.GameEnv;
import app.ui.GameViewModel;
import app.ui.ModelLoader;
import app.ui.InstallCallback;
import app.ui.FinishFlag;

import com.cocos.game.CocosGamePackageManager;

import gameruntime.PackageHost;

import app.image.ImageLoader;
import app.image.ImageUtils;
import app.image.BitmapCache;
import app.image.ImageRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import app.loading.LoadStep;
import app.loading.GameLoadingModel;
import app.loading.LoadingViewModel;
import app.loading.LoadingStepAction;

import app.stats.LoadGameStats;

import app.capture.CaptureManager;

import app.http.AiSseCallback;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.preload.DownloadTask;
import app.preload.PreloadListener;
import app.preload.PreloadController;
import plugin.PluginExtractTask;

import bridge.MgStateHandler;

import app.fsm.FsmCallback;
import app.fsm.FsmProxy;

import app.config.ConfigListener;
import app.config.GameConfigWrapper;

import tech.sud.gip.base.ThreadUtils;
import tech.sud.gip.core.GameInfo;
import tech.sud.gip.core.ISUDListenerGetMGInfo;
import tech.sud.gip.core.PkgDownloadStatus;
import tech.sud.gip.logger.SudLogger;
import tech.sud.logger.LogUtils;

import game.bridge.PackageManagerHolder;
import game.bridge.SubpackageLoadHolder;

import zip.ZipArchive;

import app.exec.ExecutorHolder;

import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import app.preloading.PreloadEngineHolder;

import app.packages.PackageListener;
import game.GamePackage;

import app.callback.ProgressCallback;

import app.process.ProcessCallback;

import app.schedule.TaskScheduler;

import app.sse.AiSseEvent;

import engine.DebugFlags;
import app.control.EngineController;

import app.config.ConfigProvider;

import app.engine.Engine1Runtime;

import app.multiprocess.UnityMultiProcessEngine;

import app.unity.UnityEngine;

import app.web.WebEngine;

import app.error.LoadError;

import app.runtime2.SessionArgs;

import app.util.AppUtils;

import app.entry.ZipEntryState;

import app.decompress.ZipDecompressor;

/**
 * One instance serves one role. Interface methods shared between roles (build, the install
 * callbacks, toString) branch on kind, and every other method assumes target already holds the
 * matching type.
 */
public final class ComponentHolder implements ActivityResultCallback, Callback, ConfigListener, UriLoader.LocalUriFetcherFactory, AssetUriLoader.AssetFetcherFactory, ModelLoaderFactory, CocosGamePackageManager.PackageInstallListener, BarcodeCallback, PreloadListener, ISUDListenerGetMGInfo {
    /**
     * Set once by the constructors: 1 for the detail-array reader, 0 for the list holder, 11 for
     * the activity holder, and 22 for the bitmap cache. Otherwise it comes from the caller. Kinds
     * 7, 18 and 26 change branches further down.
     */
    public final int kind;
    /**
     * Left public and untyped so one class can hold a JSONArray, a loading model, a download task,
     * a field, a session and more. Every cast below depends on the caller having stored the right
     * type here.
     */
    public Object target;

    /**
     * Generic constructor. The caller chooses both the kind and a target whose type matches the
     * methods that will be called on this instance.
     */
    public ComponentHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Reads element 1 of the detail array held in target. It returns null when no array was loaded
     * or when that element cannot be read, and it logs the failure at priority 5 to the runtime
     * log and to logcat.
     */
    public String getVersion() {
        if (((JSONArray) this.target) == null) {
            return null;
        }
        try {
            return ((JSONArray) this.target).getString(1);
        } catch (JSONException e) {
            String message = e.toString();
            RuntimeUtils.postLog(5, "i", message);
            Log.e("i", message);
            return null;
        }
    }

    /**
     * Called each time a loading step reports completion. Step 1 is the step that carries game
     * info: it stores that info, may load the large background picture, and configures the proxy
     * and picks its engine. After that, stepIndex advances and either the next step runs or, after
     * the last step, the game starts.
     */
    public void advanceLoading(int step) {
        GameLoadingModel gameLoadingModel = (GameLoadingModel) this.target;
        FsmCallback loadGameCallback = gameLoadingModel.callback;
        ArrayList steps = gameLoadingModel.steps;
        // The view model hears about the finished step before any state changes below, so its
        // progress reflects the step even if later work throws.
        gameLoadingModel.viewModel.onStepFinished(step, null);
        if (1 == step) {
            // stepIndex has not been advanced yet, so this reads the game info from the step that
            // has just finished.
            GameInfo mgInfoData = gameLoadingModel.gameInfo = ((LoadStep) steps.get(gameLoadingModel.stepIndex)).gameInfo;
            LoadingViewModel loadingViewModel = gameLoadingModel.viewModel;
            String bigLoadingPic = mgInfoData.bigLoadingPic;
            // The picture is loaded only when big pictures are enabled, no custom loading view is
            // in use, and the URL is non-empty.
            if (loadingViewModel.bigPicEnabled && !loadingViewModel.customLoading && !TextUtils.isEmpty(bigLoadingPic)) {
                ImageLoader imageLoader = ImageLoader.with(loadingViewModel.context);
                ImageRequest request;
                if (bigLoadingPic == null) {
                    request = new ImageRequest(imageLoader, null);
                } else {
                    // A whitespace-only URL such as "  " gets past the isEmpty check, but here it
                    // throws IllegalArgumentException and aborts the step.
                    if (bigLoadingPic.trim().length() == 0) {
                        throw new IllegalArgumentException("Path must not be empty.");
                    }
                    Uri uri = Uri.parse(bigLoadingPic);
                    request = new ImageRequest(imageLoader, uri);
                }
                request.setFlags(2);
                request.into(loadingViewModel.backgroundView);
            }
            GameInfo gameInfo = gameLoadingModel.gameInfo;
            // Proxy setup depends on game info. If step 1 left it null, the proxy keeps its
            // earlier model config, handler state and engine.
            if (gameInfo != null) {
                FsmProxy proxy = loadGameCallback.proxy;
                LargeModelConfig gameLargeModelCfg = gameInfo.gameLargeModelCfg;
                proxy.largeModelCfg = gameLargeModelCfg;
                LargeModelSession largeModelSession = proxy.largeModelSession;
                // The running session takes the new model id and config only when both the session
                // and the game config exist. The proxy field above is replaced even when the
                // config is null.
                if (largeModelSession != null && gameLargeModelCfg != null) {
                    largeModelSession.modelId = gameLargeModelCfg.modelId;
                    largeModelSession.modelConfig = gameLargeModelCfg.modelConfig;
                }
                proxy.gameInfo = gameInfo;
                MgStateHandler stateHandler = proxy.stateHandler;
                String dynamicConfig = gameInfo.dynamicConfig;
                LogUtils.file("SudFSMMGStateHandlerImpl", "setDynamicConfigJson dynamicConfig = " + dynamicConfig);
                SudLogger.d(MgStateHandler.TAG, "setDynamicConfigJson dynamicConfig = " + dynamicConfig);
                // The dynamic config is copied as-is, including null, so the state handler always
                // holds the current game's value.
                stateHandler.dynamicConfig = dynamicConfig;
                MgStateHandler authHandler = proxy.stateHandler;
                String authorizationSecret = proxy.sdkConfig.authorizationSecret;
                // A non-empty secret is wrapped as a one-field JSON object under
                // "authorization_secret". If building the JSON fails, the stack trace is printed
                // and authorizationJson keeps its previous value.
                if (authorizationSecret != null && authorizationSecret.length() > 0) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("authorization_secret", authorizationSecret);
                        authHandler.authorizationJson = object.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Engine codes 1, 5 and 2 each get their own runtime object. Any other code leaves
                // proxy.engine as it was, and the start-up code later returns early for that code.
                int engine = gameInfo.engine;
                if (1 == engine) {
                    proxy.engine = new Engine1Runtime();
                    String engineName = ConfigProvider.engineName;
                } else if (5 == engine) {
                    // The multi-process choice is read from configuration at this point and kept
                    // on the proxy, so the start-up branch later sees the same value.
                    proxy.unityMultiProcess = ConfigProvider.isUnityMultiProcess();
                    SudLogger.d(FsmProxy.TAG, "isOpenUnityMultiProcess:" + proxy.unityMultiProcess);
                    LogUtils.file("ProxySudFSTAPPImpl", "isOpenUnityMultiProcess:" + proxy.unityMultiProcess);
                    if (proxy.unityMultiProcess) {
                        proxy.engine = new UnityMultiProcessEngine();
                    } else {
                        proxy.engine = new UnityEngine();
                    }
                } else if (2 == engine) {
                    // The web engine is the only one built with the activity, app data, session
                    // parameters, container and state handler. Codes 1 and 5 create their engines
                    // with no arguments.
                    proxy.engine = new WebEngine(proxy.activity, proxy.appData, proxy.sessionParams, proxy.gameContainer, proxy.stateHandler);
                }
            }
        }
        // Advancing first means a step that finishes the last index, for example index 2 of 3
        // steps, moves to 3 and takes the finish path. Otherwise the step at the new index runs
        // with the shared game info, params and extras.
        int nextIndex = gameLoadingModel.stepIndex + 1;
        gameLoadingModel.stepIndex = nextIndex;
        if (nextIndex >= steps.size()) {
            LogUtils.file("SudGameLoadingModel", "loading finish");
            SudLogger.d(GameLoadingModel.TAG, "loading finish");
            Context context = gameLoadingModel.context;
            if (context != null) {
                // Before start-up is attempted, the stage label switches to the launch text,
                // provided a context is available.
                showLoadingStage(context.getString(R.string.fsm_mgp_game_loading_stage_loadPackage_launch_game));
            }
            if (gameLoadingModel.viewModel != null) {
                LogUtils.file("SudGameLoadingNormalViewModel", "loading complete");
                SudLogger.d(LoadingViewModel.TAG, "loading complete");
            }
            GameInfo gameInfo = gameLoadingModel.gameInfo;
            if (gameInfo != null) {
                FsmProxy proxy = loadGameCallback.proxy;
                String gamePath = gameInfo.gamePath;
                proxy.startedGameInfo = gameInfo;
                Activity activity = proxy.activity;
                LoadGameStats loadStats = proxy.loadStats;
                proxy.gamePath = gamePath;
                LogUtils.file("ProxySudFSTAPPImpl", "_startGame");
                String tag = FsmProxy.TAG;
                SudLogger.d(tag, "proxy _startGame");
                // Start-up is skipped when the proxy was destroyed or never received game info in
                // step 1. In that case nothing is reported to the stats.
                if (!proxy.destroyed && proxy.gameInfo != null) {
                    EngineController engineController = proxy.engine;
                    // A proxy without an engine, which happens for an unknown engine code, starts
                    // nothing and never marks the stats as started.
                    if (engineController != null) {
                        engineController.attach(loadStats);
                        int engine = gameInfo.engine;
                        boolean defaultEnabled = false;
                        // Each supported engine is started after the stats object is attached. For
                        // code 5, the multi-process flag is also recorded in the stats.
                        if (1 == engine) {
                            proxy.engine.start();
                        } else if (5 == engine) {
                            SudLogger.d(tag, "isOpenUnityMultiProcess:" + proxy.unityMultiProcess);
                            LogUtils.file("ProxySudFSTAPPImpl", "isOpenUnityMultiProcess:" + proxy.unityMultiProcess);
                            if (proxy.unityMultiProcess) {
                                loadStats.multiProcess = true;
                                proxy.engine.start();
                            } else {
                                loadStats.multiProcess = false;
                                proxy.engine.start();
                            }
                        } else {
                            // An engine code other than 1, 5 or 2 returns here, before the test
                            // label, the stats report and the socket.
                            if (2 != engine) {
                                return;
                            }
                            proxy.engine.start();
                        }
                        // For environment type 2, a label inflated from a layout is pinned to the
                        // bottom-end corner of the game container with 10 dp margins.
                        if (ConfigProvider.envType == 2) {
                            View view = LayoutInflater.from(activity)
                                    .inflate(R.layout.fsm_mgp_game_running_sud_test_logo, null);
                            ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
                            params.setMargins(0, 0, DensityUtils.dpToPx(10, activity), DensityUtils.dpToPx(10, activity));
                            view.setLayoutParams(params);
                            TextView testLabel = (TextView) view.findViewById(R.id.fsm_mgp_game_running_only_test);
                            String language = ConfigProvider.language;
                            // A language beginning with "zh" picks one of two localized label
                            // texts, chosen by whether the language is exactly "zh-CN". Any other
                            // language, or a null one, shows "Only Test".
                            testLabel.setText(language != null && language.substring(0, 2).equals("zh")
                                    ? ConfigProvider.language.equals("zh-CN") ? "\u4ec5\u4f9b\u6d4b\u8bd5" : "\u50c5\u4f9b\u6e2c\u8a66"
                                    : "Only Test");
                            proxy.gameContainer.addView(view);
                        }
                        LogUtils.file("LoadGameStatsManager", "onStartGame");
                        // Start-up is flagged on the stats and reported right away with true.
                        loadStats.started = true;
                        loadStats.report(true);
                        // Only one socket is created per proxy. It is created only when the game's
                        // large-model config exists and is enabled; when the config is missing,
                        // defaultEnabled (false) applies and no socket is made.
                        if (proxy.webSocket == null) {
                            LargeModelConfig gameLargeModelCfg = gameInfo.gameLargeModelCfg;
                            if (gameLargeModelCfg != null ? gameLargeModelCfg.enabled : defaultEnabled) {
                                GipWebSocket webSocket = new GipWebSocket(ConfigProvider.socketConfig, proxy.socketParams, proxy.sessionParams, new FsmCallback(proxy));
                                proxy.webSocket = webSocket;
                                AtomicBoolean running = webSocket.running;
                                String message = "start curIsRunning:" + running.get();
                                SudLogger.d(webSocket.tag, message);
                                LogUtils.file("SudGIPWebSocket", "start curIsRunning:" + running.get());
                                // The running flag stops a second connect if start is reached
                                // again while the socket is already running.
                                if (!running.get()) {
                                    running.set(true);
                                    webSocket.connect();
                                }
                            }
                        }
                    }
                }
            }
        } else {
            ((LoadingStepAction) steps.get(gameLoadingModel.stepIndex)).run(gameLoadingModel.gameInfo, gameLoadingModel.params, gameLoadingModel.extras);
        }
    }

    /**
     * Handles a failed loading stage. Stages 1 to 5 are mapped to names, but only for the debug
     * text. It then reports the failure through the proxy, switches the view to its error state,
     * and finishes and uploads the load statistics.
     */
    public void onLoadingFailed(int stage, int code, String message) {
        AppUtils.logMessage("loading failed=", message, "SudGameLoadingModel");
        SudLogger.d(GameLoadingModel.TAG, "loading failed=" + message);
        LoadingViewModel loadingViewModel = ((GameLoadingModel) this.target).viewModel;
        if (loadingViewModel != null) {
            // The stage name and message appear only when debug flags are on. Unknown stage
            // numbers show as "null".
            if (DebugFlags.enabled) {
                String stageName = "null";
                if (stage == 1) {
                    stageName = "GetMGInfo";
                } else if (stage == 2) {
                    stageName = "LoadCore";
                } else if (stage == 3) {
                    stageName = "LoadPackage";
                } else if (stage == 4) {
                    stageName = "LoadPlugin";
                } else if (stage == 5) {
                    stageName = "LoadGame";
                }
                loadingViewModel.debugText.setText(stageName + " " + message);
            }
            // The view model's listener is an ActivityResultHandler whose target is the FsmProxy.
            // The failure is reported along with the view model's load type.
            ActivityResultHandler resultHandler = (ActivityResultHandler) loadingViewModel.listener;
            int loadType = loadingViewModel.loadType;
            ((FsmProxy) resultHandler.target).reportLoadResult(2, code, loadType, false);
            // Progress and loading views are hidden before the error is shown. The separate
            // failure view is made visible only when no custom loading view is in use.
            loadingViewModel.hideProgress();
            loadingViewModel.hideLoading();
            loadingViewModel.showError(code, true, loadingViewModel.detail, false);
            if (!loadingViewModel.customLoading) {
                loadingViewModel.failureView.setVisibility(View.VISIBLE);
            }
            FsmProxy fsmProxy = (FsmProxy) ((ActivityResultHandler) loadingViewModel.listener).target;
            // The proxy records that loading failed. The lines below stop all three timers before
            // finish() and upload() run.
            fsmProxy.loadFailed = true;
            LoadGameStats loadGameStats = fsmProxy.loadStats;
            loadGameStats.totalTimer.stop();
            loadGameStats.downloadTimer.stop();
            loadGameStats.launchTimer.stop();
            loadGameStats.finish();
            LoadError loadError = loadGameStats.error;
            // The error object, when present, takes the failure code. It takes the message only
            // when one was supplied, so a null message keeps whatever text it already had.
            if (loadError != null) {
                loadError.code = code;
            }
            if (loadError != null && message != null) {
                loadError.message = message;
            }
            loadGameStats.upload();
        }
    }

    /**
     * Handles the MD5 check of a downloaded package. On a match with no processor, the task is
     * marked completed, every listener is notified on the UI thread and the task is released. On a
     * match with a processor, the file is handed to a background task. On a mismatch, the file is
     * deleted and the task fails with -10200.
     */
    @Override
    public void onMd5Checked(File file, String checkMd5, boolean isMatch, String fileMd5) {
        DownloadTask task = (DownloadTask) this.target;
        String mgId = task.mgId;
        // A null file becomes an empty path, so logging and deletion still get a string.
        String path = file == null ? "" : file.getAbsolutePath();
        LogUtils.file("SudDownloadTask",
                "checkMd5 onCompleted mdId:" + mgId + "  path:" + path + "  checkMd5:" + checkMd5 + "  fileMd5:" + fileMd5
                + "  isMatch:" + isMatch);
        if (isMatch) {
            AppUtils.appendAndLog(new StringBuilder("checkMd5 match:").append(task.status).append("  :mgId:"), mgId, "SudDownloadTask");
            SudLogger.d(DownloadTask.TAG, "checkMd5 match:" + task.status + "  :mgId:" + mgId);
            ComponentHolder processor = task.processor;
            if (processor == null) {
                // The status is set to completed and the completion time is stamped before
                // listeners are notified, so listeners reading the task see the final state.
                PkgDownloadStatus status = task.status = PkgDownloadStatus.PKG_DOWNLOAD_COMPLETED;
                task.completedTime = System.currentTimeMillis();
                task.updateStatus(status);
                // The list size is captured once, and each listener gets its own CompletionTask,
                // posted to the UI thread with the path, total size, progress and package
                // callback.
                ArrayList listeners = task.listeners;
                int size = listeners.size();
                int index = 0;
                while (index < size) {
                    Object item = listeners.get(index);
                    index++;
                    DownloadListener listener = (DownloadListener) item;
                    long totalSize = task.totalSize;
                    ProgressCallback progress = task.progress;
                    PackageListener callback = listener.callback;
                    ThreadUtils.postUITask(new CompletionTask(listener, path, totalSize, null, progress, callback));
                }
                // The task is released only after all completion tasks have been posted. The tasks
                // carry their own copies of the values they need.
                task.release();
                return;
            }
            long totalSize = task.totalSize;
            GamePackage packageInfo = (GamePackage) task.request.packageInfo;
            // This callback, built with kind 12 and this holder, is the one the background
            // processing reports to.
            app.sysalor.DispatchTask processCallback = new app.sysalor.DispatchTask(path, this, 12, false);
            // Without a file or package info, the callback completes right away with null, and no
            // processing runs.
            if (file != null && packageInfo != null) {
                LogUtils.file("RealSudGamePackageManager", "processor onDownloadSuccess");
                // The total download size is copied onto the package info before the processor
                // runs on the shared executor.
                packageInfo.downloadSize = totalSize;
                ExecutorHolder.executor.execute(new BackgroundTask(processor, file, packageInfo, processCallback, 1));
                return;
            }
            processCallback.notifyCompleted(null);
            return;
        }
        AppUtils.appendAndLog(new StringBuilder("checkMd5 error:").append(task.status).append("  :mgId:").append(mgId).append("  checkMd5:")
                .append(checkMd5).append("  fileMd5:"), fileMd5, "SudDownloadTask");
        SudLogger.d(DownloadTask.TAG, "checkMd5 error:" + task.status + "  :mgId:" + mgId + "  checkMd5:" + checkMd5 + "  fileMd5:" + fileMd5);
        // A mismatched file is deleted. The status is still set to completed, then fail reports
        // -10200 with "package flaw".
        FileDeleter.delete(path);
        PkgDownloadStatus status = task.status = PkgDownloadStatus.PKG_DOWNLOAD_COMPLETED;
        task.completedTime = System.currentTimeMillis();
        task.updateStatus(status);
        task.fail(-10200, "package flaw");
    }

    /**
     * Glide asset-fetcher factory used by the AssetUriLoader built in build() for kind 7. It opens
     * an asset path as a stream from the given manager.
     */
    @Override
    public DataFetcher buildFetcher(AssetManager assetManager, String str) {
        return new StreamAssetPathFetcher(assetManager, str);
    }

    /**
     * Completes a pending plugin uninstall, keyed by the file's absolute path. Paths with no
     * pending entry are ignored. The entry is removed before its listeners are called, so a second
     * completion for the same path does nothing. A null throwable means success for every
     * listener; otherwise each listener gets the throwable.
     */
    public void onComplete(File file, Throwable th) {
        String absolutePath = file.getAbsolutePath();
        HashMap pendingUninstalls = ((PluginManager) this.target).uninstalls;
        Map map = (Map) pendingUninstalls.get(absolutePath);
        if (map != null) {
            pendingUninstalls.remove(absolutePath);
            List list = (List) map.get("listeners");
            if (th == null) {
                for (CocosGamePluginManagerV2.PluginUninstallListener listener : (List<CocosGamePluginManagerV2.PluginUninstallListener>) list) {
                    listener.onUninstallSuccess();
                }
            } else {
                for (CocosGamePluginManagerV2.PluginUninstallListener listener : (List<CocosGamePluginManagerV2.PluginUninstallListener>) list) {
                    listener.onUninstallFailure(th);
                }
            }
        }
    }

    /**
     * Glide local-URI fetcher factory used by the UriLoader from build(). Target must be the
     * ContentResolver that opens the URI.
     */
    @Override
    public DataFetcher build(Uri uri) {
        return new StreamLocalUriFetcher((ContentResolver) this.target, uri);
    }

    /**
     * Records the current loading stage on the view model and also shows it in the debug text when
     * debug flags are on. Nothing happens when the model has no view model.
     */
    public void showLoadingStage(String stage) {
        LoadingViewModel loadingViewModel = ((GameLoadingModel) this.target).viewModel;
        if (loadingViewModel != null) {
            if (DebugFlags.enabled) {
                loadingViewModel.debugText.setText(stage);
            }
            loadingViewModel.stageText = stage;
        }
    }

    /**
     * Runs the holder's pending action, if any is set. The action is not cleared here, so a second
     * call runs it again.
     */
    @Override
    public void dispatchPending() {
        PendingAction pendingAction = ((LoaderHolder) this.target).pendingAction;
        if (pendingAction != null) {
            pendingAction.invoke();
        }
    }

    /**
     * Target is a CaptureManager. Each decoded barcode pauses scanning, gives audio and vibration
     * feedback, and forwards the result.
     */
    @Override
    public void barcodeResult(BarcodeResult event) {
        CaptureManager captureManager = (CaptureManager) this.target;
        // The barcode view is paused first; the beep plays only while it is enabled.
        captureManager.controller.getBarcodeView().pause();
        captureManager.beepManager.playBeepSoundAndVibrate();
        // The result travels in a DispatchTask of kind 11 posted to the capture handler, so it is
        // handled on that handler's thread and not inside the scanner callback.
        captureManager.handler.post(new DispatchTask(11, this, event));
    }

    /**
     * expectedMd5 is the expected MD5 of the detail file text and detailPath is its path; the
     * checks run in a fixed order: hash present, file present, content non-empty, content hash,
     * file entries exist, hash list pairs up, ABI found, and each file hash matches.
     */
    public void verifyHash(String expectedMd5, String detailPath) throws IOException, JSONException {
        // Index for the second pass over the file list, which checks the per-file hashes.
        int index = 0;
        if (TextUtils.isEmpty(expectedMd5)) {
            throw new InvalidParameterException("missing info: KEY_CORE_HASH");
        }
        File file = new File(detailPath);
        // An empty path also fails with FileNotFoundException, with the path appended to the
        // message.
        if (TextUtils.isEmpty(detailPath)) {
            throw new FileNotFoundException(PathFormatter.concat("Path does not exist:", detailPath));
        }
        if (!new File(detailPath).exists()) {
            throw new FileNotFoundException(PathFormatter.concat("Path does not exist:", detailPath));
        }
        // The whole detail file is read into memory, because its MD5 is computed over the text as
        // read.
        String readFileToString = RuntimeUtils.readFileToString(new File(detailPath));
        if (TextUtils.isEmpty(readFileToString)) {
            throw new IOException("detail.json: Content is empty");
        }
        if (!TextUtils.isEmpty(expectedMd5)) {
            // This string comparison is case-sensitive. The per-file comparison further down
            // ignores case.
            String md5OfString = RuntimeUtils.md5OfString(readFileToString);
            if (md5OfString == null || !md5OfString.equals(expectedMd5)) {
                throw new IOException("detail.json: Hash error");
            }
        }
        // The file list comes from element 2 of the array held in this holder's target, not from
        // the text that was just read and hashed.
        JSONArray fileList2 = getFilePaths();
        if (fileList2 == null) {
            throw new IOException("detail.json: wrong format");
        }
        // Entries in the list are relative to the directory that holds the detail file.
        String parent = file.getParent();
        if (TextUtils.isEmpty(parent)) {
            throw new NullPointerException("parentPath is null");
        }
        for (int i = 0; i < fileList2.length(); i++) {
            String string = fileList2.getString(i);
            // The extension is everything from the last dot. For example,
            // "lib/arm64-v8a/core.so.zip" yields ".zip", loses those four characters to become
            // "lib/arm64-v8a/core.so", and is checked only if the primary ABI is arm64-v8a.
            String substring = string.substring(string.lastIndexOf("."));
            // zip entries only count when they belong to the primary ABI
            if (".zip".equalsIgnoreCase(substring)) {
                string = string.substring(0, string.length() - 4);
                if (!string.contains("/" + Build.CPU_ABI + "/")) {
                    string = null;
                }
            }
            // A null name here means a zip entry for some other ABI. It is skipped, not counted as
            // missing.
            if (string != null) {
                File file2 = new File(parent, string);
                if (!file2.exists()) {
                    throw new IOException(String.format(Locale.US, "%s not exists", file2.getAbsolutePath()));
                }
            }
        }
        JSONArray hashList = getFileHashes();
        // Element 3 must be a hash list of the same length as the file list, so that index i in
        // both refers to the same file.
        if (hashList == null || fileList2.length() != hashList.length()) {
            throw new IOException(PathFormatter.concat("wrong format:", detailPath));
        }
        // The second pass filters zip entries by the ABI that getPreferAbi finds. That can be the
        // secondary ABI, which the existence pass above does not use.
        String findCompatibleAbi = getPreferAbi();
        if (findCompatibleAbi == null) {
            throw new FileNotFoundException("can not find compatible abi");
        }
        // Each remaining file is hashed under its name with ".zip" removed. Entries filtered to
        // null or empty are skipped, and their hash slots are ignored.
        while (index < fileList2.length()) {
            String string2 = fileList2.getString(index);
            if (".zip".equalsIgnoreCase(string2.substring(string2.lastIndexOf(".")))) {
                string2 = string2.substring(0, string2.length() - 4);
                if (!string2.contains("/" + findCompatibleAbi + "/")) {
                    string2 = null;
                }
            }
            if (!TextUtils.isEmpty(string2)) {
                String format = String.format(Locale.US, "%s%s%s", file.getParent(), File.separator, string2);
                String string3 = hashList.getString(index);
                String md5OfFile = RuntimeUtils.md5OfFile(new File(format));
                // A file whose MD5 cannot be computed counts as a mismatch. Matching hashes pass
                // regardless of letter case.
                if (md5OfFile == null ? true : !string3.equalsIgnoreCase(md5OfFile)) {
                    throw new IOException(format + " hash error");
                }
            }
            index++;
        }
    }

    /**
     * Element 2 of the detail array is the list of relative file paths. Null is returned when no
     * array was loaded or element 2 is not an array, and the error is logged as in getVersion.
     */
    public JSONArray getFilePaths() {
        if (((JSONArray) this.target) == null) {
            return null;
        }
        try {
            return ((JSONArray) this.target).getJSONArray(2);
        } catch (JSONException e) {
            String message = e.toString();
            RuntimeUtils.postLog(5, "i", message);
            Log.e("i", message);
            return null;
        }
    }

    /**
     * Glide model-loader factory. Kind 7 builds an asset loader over the AssetManager in target;
     * every other kind builds a URI loader. Both pass this holder back as their fetcher factory,
     * so buildFetcher or build(Uri) supplies the fetchers.
     */
    @Override
    public com.bumptech.glide.load.model.ModelLoader build(MultiModelLoaderFactory request) {
        switch (this.kind) {
            case 7:
                return new AssetUriLoader((AssetManager) this.target, this);
            default:
                return new UriLoader(this);
        }
    }

    /**
     * Nothing to release: the loaders built above hold no resources of their own here.
     */
    @Override
    public void teardown() {
    }

    /**
     * Element 3 of the detail array holds the per-file hashes, in the same order as the file
     * paths. Null is returned on a missing array or a read error, which is logged.
     */
    public JSONArray getFileHashes() {
        if (((JSONArray) this.target) == null) {
            return null;
        }
        try {
            return ((JSONArray) this.target).getJSONArray(3);
        } catch (JSONException e) {
            String message = e.toString();
            RuntimeUtils.postLog(5, "i", message);
            Log.e("i", message);
            return null;
        }
    }

    /**
     * Candidate points found during scanning are ignored; only full results in barcodeResult are
     * acted on.
     */
    @Override
    public void possibleResultPoints(List list) {
    }

    /**
     * Picker result. A null URI means the user picked nothing and the chooser is cancelled.
     * Otherwise the parsed state is handed to the chooser, which finishes when handle returns 0
     * and cancels otherwise.
     */
    @Override
    public void onActivityResult(Object obj) {
        Uri uri = (Uri) obj;
        SelectionHandler chooserController = (ChooserController) this.target;
        if (uri == null) {
            chooserController.cancel();
            return;
        }
        ZipEntryState zipEntryState = chooserController.parse(uri.toString());
        // When the decompressor is unsupported, the secondary value replaces the primary one
        // before handling.
        zipEntryState.primary = ZipDecompressor.isSupported() ? zipEntryState.primary : zipEntryState.secondary;
        if (chooserController.handle(zipEntryState, false) == 0) {
            chooserController.finish();
        } else {
            chooserController.cancel();
        }
    }

    /**
     * A preload info request failed. Its code and message are logged and passed to the preload
     * controller's fail path.
     */
    @Override
    public void onFailure(int retCode, String retMsg) {
        SudLogger.e(PreloadController.TAG, "preload getMGInfo failure retCode=" + retCode + " retMsg=" + retMsg);
        ((PreloadController) this.target).fail(retCode, retMsg);
    }

    /**
     * Install failure. Kind 18 reports a subpackage failure through its load handle with a message
     * naming the package and the error. Other kinds notify the session callbacks, then free the
     * shared cache and advance its queue.
     */
    @Override
    public void onInstallFailure(Throwable th) {
        switch (this.kind) {
            case 18: {
                Log.e("running_model", "subpackage install failure:", th);
                CoreDownloadState coreDownloadState = (CoreDownloadState) this.target;
                String str = "subpackage " + ((String) coreDownloadState.packageName) + " install fail, error " + th;
                ((SubpackageLoadHolder) coreDownloadState.holder).loadHandle.failure(str);
                return;
            }
            default: {
                ((SessionArgs) this.target).callbacks.onInstallFailure(th);
                SessionArgs sessionArgs = (SessionArgs) this.target;
                DecodeResult decodeResult = sessionArgs.cache;
                // Clearing busy, removing this session and calling process() happen under the
                // shared cache's lock. The next queued session therefore starts only after this
                // one has left the queue.
                synchronized (decodeResult) {
                    decodeResult.busy = false;
                    decodeResult.queue.remove(sessionArgs);
                    decodeResult.process();
                }
                return;
            }
        }
    }

    /**
     * Install progress. Kind 18 only logs it; other kinds forward the raw progress value to the
     * session callbacks.
     */
    @Override
    public void onInstallProgress(float progress) {
        switch (this.kind) {
            case 18:
                Log.d("running_model", "subpackage install progress: " + progress);
                return;
            default:
                ((SessionArgs) this.target).callbacks.onInstallProgress(progress);
                return;
        }
    }

    /**
     * Install start. Kind 18 only logs it; other kinds forward it to the session callbacks.
     */
    @Override
    public void onInstallStart() {
        switch (this.kind) {
            case 18:
                Log.d("running_model", "subpackage install start");
                return;
            default:
                ((SessionArgs) this.target).callbacks.onInstallStart();
                return;
        }
    }

    /**
     * Install success. Kind 18 signals the subpackage load handle. Other kinds notify the session
     * callbacks, then release the cache and advance its queue under the cache lock, in the same
     * order as the failure path.
     */
    @Override
    public void onInstallSuccess() {
        switch (this.kind) {
            case 18: {
                Log.d("running_model", "subpackage install success");
                ((SubpackageLoadHolder) ((CoreDownloadState) this.target).holder).loadHandle.success();
                return;
            }
            default: {
                ((SessionArgs) this.target).callbacks.onInstallSuccess();
                SessionArgs sessionArgs = (SessionArgs) this.target;
                DecodeResult decodeResult = sessionArgs.cache;
                synchronized (decodeResult) {
                    decodeResult.busy = false;
                    decodeResult.queue.remove(sessionArgs);
                    decodeResult.process();
                }
                return;
            }
        }
    }

    /**
     * Reads an OkHttp response as a line stream. On success, each line is posted to the UI thread
     * as an event of type 0, followed by a completion task once the stream ends. A non-success
     * status posts one event of type 1 that carries the HTTP code.
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        AiSseCallback callback = (AiSseCallback) this.target;
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            // A successful response with no body posts nothing, neither lines nor completion.
            if (body != null) {
                // try-with-resources closes the reader and the body stream. An IOException while
                // reading leaves onResponse before the completion task is posted.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(body.byteStream()))) {
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        LogUtils.file("AiHttpService", "aiSse line:" + line);
                        // Each line is logged to file and then posted on its own, so UI handlers
                        // receive lines in the order they were read.
                        ThreadUtils.postUITask(new AiSseEvent(callback, line, 0));
                    }
                }
                ThreadUtils.postUITask(new androidx.constraintlayout.helper.widget.PostedTask(2, callback));
                return;
            }
            return;
        }
        String error = "http error code\uff1a" + response.code();
        ThreadUtils.postUITask(new AiSseEvent(callback, error, 1));
    }

    /**
     * Preload info result. It is ignored once the controller is inactive. A null info fails with
     * -10100, and so does any engine code other than 2. Otherwise plugin extraction is started for
     * the game.
     */
    @Override
    public void onSuccess(GameInfo gameInfo) {
        PreloadController preloadController = (PreloadController) this.target;
        if (!preloadController.active) {
            return;
        }
        if (gameInfo == null) {
            preloadController.fail(-10100, "gameInfo is null");
            return;
        }
        if (2 != gameInfo.engine) {
            preloadController.fail(-10100, "This sdk not support engine=" + gameInfo.engine + " of game runtime.");
            return;
        }
        SudLogger.d(PreloadController.TAG, "preload getMGInfo success " + gameInfo.toString());
        ZipArchive zipArchive = preloadController.archive;
        int engine = gameInfo.engine;
        // One extraction task, built with kind 11, the controller and the game info, is shared by
        // every engine branch below.
        PluginExtractTask extractTask = new PluginExtractTask(11, preloadController, gameInfo);
        if (1 == engine) {
            extractTask.start(AppUtils.getSupportedAbi());
            return;
        }
        if (5 == engine) {
            extractTask.start(AppUtils.getSupportedAbi());
            return;
        }
        if (2 == engine) {
            // The web engine is scheduled on the preload engine held by the archive's holder. The
            // extraction task is wrapped in a CompositeCallback of kind 3, so it continues once
            // scheduling reports back.
            TaskScheduler.schedule(((PreloadEngineHolder) zipArchive.holder).engine, null, new CompositeCallback(3, extractTask));
            return;
        }
        extractTask.fail("\u4e0d\u652f\u6301engine=" + engine);
    }

    /**
     * Returns the first device ABI that appears anywhere in a listed path, trying the primary ABI
     * before the secondary one. The secondary one is tried only when it is non-empty. The match is
     * a plain substring test, so "lib/arm64-v8a/x.so" returns "arm64-v8a". Unreadable entries are
     * printed and skipped, and null means no list or no match.
     */
    public String getPreferAbi() {
        JSONArray fileList = getFilePaths();
        if (fileList == null) {
            return null;
        }
        for (String abi : !TextUtils.isEmpty(Build.CPU_ABI2) ? new String[]{Build.CPU_ABI, Build.CPU_ABI2} : new String[]{Build.CPU_ABI}) {
            for (int i = 0; i < fileList.length(); i++) {
                try {
                    if (fileList.getString(i).contains(abi)) {
                        return abi;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Element 4 of the detail array holds file sizes. It returns null on a missing array or a read
     * error, and the error is logged as in the other accessors.
     */
    public JSONArray getFileSizes() {
        if (((JSONArray) this.target) == null) {
            return null;
        }
        try {
            return ((JSONArray) this.target).getJSONArray(4);
        } catch (JSONException e) {
            String message = e.toString();
            RuntimeUtils.postLog(5, "i", message);
            Log.e("i", message);
            return null;
        }
    }

    // Reed-Solomon decoding over the field held in target; corrects received in place and returns the error count.
    public int decode(int[] received, int twoS) throws ReedSolomonException {
        // Evaluation uses a trimmed copy. The received array itself is kept whole, because the
        // final correction writes into it by position.
        int[] coefficients = received;
        GaloisField field = (GaloisField) this.target;
        if (received.length == 0) {
            throw new IllegalArgumentException();
        }
        int length = received.length;
        // Leading zero coefficients are removed before evaluation: {0,0,5,7} becomes {5,7}, and an
        // all-zero input becomes {0}.
        if (length > 1 && received[0] == 0) {
            int firstNonZero;
            for (firstNonZero = 1; firstNonZero < length && received[firstNonZero] == 0; firstNonZero++) {}
            if (firstNonZero == length) {
                coefficients = new int[]{0};
            } else {
                int count = length - firstNonZero;
                coefficients = new int[count];
                System.arraycopy(received, firstNonZero, coefficients, 0, count);
            }
        }
        // twoS is the number of check symbols, and one syndrome is computed for each.
        int[] syndromes = new int[twoS];
        int noError = 1;
        // Each syndrome is the polynomial evaluated at the field's exp-table entry for
        // generatorBase+i, using Horner's rule with field multiplication.
        for (int i = 0; i < twoS; i++) {
            int exponent = field.generatorBase + i;
            int point = field.expTable[exponent];
            int value;
            if (point == 0) {
                value = coefficients[coefficients.length - 1];
            } else if (point == 1) {
                int size = coefficients.length;
                value = 0;
                for (int j = 0; j < size; j++) {
                    int coefficient = coefficients[j];
                    value ^= coefficient;
                }
            } else {
                value = coefficients[0];
                int size = coefficients.length;
                for (int j = 1; j < size; j++) {
                    value = field.multiply(point, value) ^ coefficients[j];
                }
            }
            // Syndromes are stored with the highest i first, which matches the
            // highest-degree-first coefficient order of the polynomial built from them.
            syndromes[twoS - 1 - i] = value;
            if (value != 0) {
                noError = 0;
            }
        }
        // All syndromes are zero, so there are no errors: received is left untouched and 0 is
        // returned.
        if (noError != 0) {
            return 0;
        }
        // Here PluginExtractTask acts as a polynomial over the field. data holds the coefficients
        // with the highest degree first, and host holds the field.
        PluginExtractTask rLast = new PluginExtractTask(field, syndromes);
        PluginExtractTask zero = field.zeroPolynomial;
        if (twoS < 0) {
            throw new IllegalArgumentException();
        }
        // A leading 1 followed by twoS zeros is the monomial x^twoS, which starts the extended
        // Euclidean algorithm.
        int[] monomial = new int[twoS + 1];
        monomial[0] = 1;
        PluginExtractTask r = new PluginExtractTask(field, monomial);
        // rLast must hold the polynomial of higher degree, so the two are swapped if needed.
        if (r.degree() >= rLast.degree()) {
            PluginExtractTask swap = r;
            r = rLast;
            rLast = swap;
        }
        PluginExtractTask t = field.onePolynomial;
        PluginExtractTask tLast = zero;
        // Euclidean steps continue until the remainder's degree falls below twoS/2. For example,
        // with twoS = 4 the loop stops once r has degree 1.
        while (r.degree() * 2 >= twoS) {
            if (r.isZero()) {
                throw new ReedSolomonException("r_{i-1} was zero");
            }
            // The inverse of r's leading coefficient turns each division step into a
            // multiplication.
            int dltInverse = field.inverse(r.coefficientAt(r.degree()));
            PluginExtractTask quotient = zero;
            PluginExtractTask product;
            // Each pass removes rLast's leading term by subtracting scale·x^degreeDiff·r, and adds
            // that same term to the quotient.
            for (; rLast.degree() >= r.degree() && !rLast.isZero(); rLast = rLast.addOrSubtract(product)) {
                int degreeDiff = rLast.degree() - r.degree();
                int scale = field.multiply(rLast.coefficientAt(rLast.degree()), dltInverse);
                if (degreeDiff < 0) {
                    throw new IllegalArgumentException();
                }
                PluginExtractTask term;
                if (scale == 0) {
                    term = zero;
                } else {
                    // A coefficient array of length degreeDiff+1 with scale first and zeros after
                    // stands for scale·x^degreeDiff.
                    int[] termCoefficients = new int[degreeDiff + 1];
                    termCoefficients[0] = scale;
                    term = new PluginExtractTask(field, termCoefficients);
                }
                quotient = quotient.addOrSubtract(term);
                int[] rCoefficients = (int[]) r.data;
                GaloisField rField = (GaloisField) r.host;
                if (degreeDiff < 0) {
                    throw new IllegalArgumentException();
                }
                if (scale == 0) {
                    product = rField.zeroPolynomial;
                } else {
                    int size = rCoefficients.length;
                    // Multiplying r by x^degreeDiff means appending degreeDiff zeros after its
                    // scaled coefficients.
                    int[] productCoefficients = new int[degreeDiff + size];
                    for (int j = 0; j < size; j++) {
                        productCoefficients[j] = rField.multiply(rCoefficients[j], scale);
                    }
                    product = new PluginExtractTask(rField, productCoefficients);
                }
            }
            GaloisField quotientField = (GaloisField) quotient.host;
            if (!quotientField.equals((GaloisField) t.host)) {
                throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
            }
            PluginExtractTask quotientTimesT;
            // Schoolbook multiplication of quotient by t, accumulating the cross terms with XOR.
            // If either factor is zero, the product is the zero polynomial.
            if (!quotient.isZero() && !t.isZero()) {
                int[] quotientCoefficients = (int[]) quotient.data;
                int quotientSize = quotientCoefficients.length;
                int[] tCoefficients = (int[]) t.data;
                int tSize = tCoefficients.length;
                int[] productCoefficients = new int[quotientSize + tSize - 1];
                for (int qi = 0; qi < quotientSize; qi++) {
                    int quotientCoefficient = quotientCoefficients[qi];
                    for (int ti = 0; ti < tSize; ti++) {
                        productCoefficients[qi + ti] ^= quotientField.multiply(quotientCoefficient, tCoefficients[ti]);
                    }
                }
                quotientTimesT = new PluginExtractTask(quotientField, productCoefficients);
            } else {
                quotientTimesT = quotientField.zeroPolynomial;
            }
            // The new t is quotient·t plus the previous t, so t follows the same recurrence as the
            // remainders.
            PluginExtractTask nextT = quotientTimesT.addOrSubtract(tLast);
            // After division the remainder must have lower degree than the divisor; anything else
            // means the arithmetic went wrong.
            if (rLast.degree() >= r.degree()) {
                throw new IllegalStateException("Division algorithm failed to reduce polynomial? r: " + rLast + ", rLast: "
                        + r);
            }
            PluginExtractTask swap = rLast;
            rLast = r;
            r = swap;
            tLast = t;
            t = nextT;
        }
        // The locator is scaled so its constant term is 1. A zero constant term cannot be scaled
        // and means decoding fails.
        int sigmaTildeAtZero = t.coefficientAt(0);
        if (sigmaTildeAtZero == 0) {
            throw new ReedSolomonException("sigmaTilde(0) was zero");
        }
        int inverse = field.inverse(sigmaTildeAtZero);
        // The locator and the evaluator are scaled by the same inverse, so they stay consistent
        // for the magnitude step.
        PluginExtractTask[] sigmaOmega = {t.multiplyScalar(inverse), r.multiplyScalar(inverse)};
        PluginExtractTask errorLocator = sigmaOmega[0];
        PluginExtractTask errorEvaluator = sigmaOmega[1];
        // The locator's degree is the number of errors the decoder will try to correct.
        int numErrors = errorLocator.degree();
        int[] errorLocations;
        // A degree-1 locator has the form 1 + X·x, so its x coefficient gives the error location
        // directly.
        if (numErrors == 1) {
            errorLocations = new int[]{errorLocator.coefficientAt(1)};
        } else {
            errorLocations = new int[numErrors];
            int found = 0;
            // Every nonzero field element is tried as a root. Each root i contributes the location
            // inverse(i), and the search stops early once enough roots are found.
            for (int i = 1; i < field.size && found < numErrors; i++) {
                if (errorLocator.evaluateAt(i) == 0) {
                    errorLocations[found] = field.inverse(i);
                    found++;
                }
            }
            // Fewer roots than the degree means the errors cannot be corrected.
            if (found != numErrors) {
                throw new ReedSolomonException("Error locator degree does not match number of roots");
            }
        }
        int errorCount = errorLocations.length;
        int[] errorMagnitudes = new int[errorCount];
        // For each location X_i, the magnitude is the evaluator at X_i⁻¹ divided by the product of
        // (1 + X_j·X_i⁻¹) over every other location j.
        for (int i = 0; i < errorCount; i++) {
            int xiInverse = field.inverse(errorLocations[i]);
            int denominator = 1;
            for (int j = 0; j < errorCount; j++) {
                if (i != j) {
                    int term = field.multiply(errorLocations[j], xiInverse);
                    // Flipping bit 0 is XOR with 1, which adds 1 in this field, so each factor is
                    // 1 + X_j·X_i⁻¹.
                    denominator = field.multiply(denominator, (term & 1) == 0 ? term | 1 : term & ~1);
                }
            }
            int magnitude = errorMagnitudes[i] = field.multiply(errorEvaluator.evaluateAt(xiInverse), field.inverse(denominator));
            // When generatorBase is not zero, each magnitude takes one more factor of X_i⁻¹.
            if (field.generatorBase != 0) {
                errorMagnitudes[i] = field.multiply(magnitude, xiInverse);
            }
        }
        for (int i = 0; i < errorLocations.length; i++) {
            int lastIndex = received.length - 1;
            int location = errorLocations[i];
            if (location == 0) {
                throw new IllegalArgumentException();
            }
            // The log of the location gives the power of the error position, counted back from the
            // last symbol. Location 1 has log 0, so it points at the last index.
            int position = lastIndex - field.logTable[location];
            // A power larger than the message length gives a negative position, and that location
            // is rejected.
            if (position < 0) {
                throw new ReedSolomonException("Bad error location");
            }
            // The correction is applied in place by XOR, and the number of corrected symbols is
            // returned.
            received[position] ^= errorMagnitudes[i];
        }
        return errorLocations.length;
    }

    /**
     * scope is the permission scope and gameId the game whose config may hold custom text; an empty
     * scope shows the generic authorization dialog.
     */
    public void dispatchAction(String scope, String gameId) {
        // Target is a GameSession. Its third element is the task whose host activity shows the
        // dialogs and receives the button presses through listeners of kinds 0 to 3.
        GameSession gameSession = (GameSession) this.target;
        PluginExtractTask pluginExtractTask = (PluginExtractTask) gameSession.third;
        boolean empty = TextUtils.isEmpty(scope);
        // Starting at 2 means "scope.record", which sets nothing in the switch, still selects the
        // record text.
        int scopeType = 2;
        if (empty) {
            Context gameActivity = (GameActivity) pluginExtractTask.host;
            String message = gameActivity.getString(R.string.permission_dlg_auth);
            String title = gameActivity.getString(R.string.permission_dlg_auth_title);
            String positive = gameActivity.getString(R.string.permission_dlg_positive_hint);
            String cancel = gameActivity.getString(R.string.permission_dlg_cancel_hint);
            // On API 28 and newer, the dialog uses the platform's Material light alert theme.
            AlertDialog.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? new AlertDialog.Builder(gameActivity, android.R.style.Theme_Material_Light_Dialog_Alert) : new AlertDialog.Builder(gameActivity, 3);
            builder.setIcon(null);
            builder.setTitle(title);
            builder.setMessage(message);
            // The dialog cannot be dismissed without a button, so one of the two listeners is
            // always called.
            builder.setCancelable(false);
            builder.setPositiveButton(positive, new DialogClickListener2(pluginExtractTask, 2));
            builder.setNegativeButton(cancel, new DialogClickListener2(pluginExtractTask, 3));
            builder.show();
            return;
        }
        Context gameActivity2 = (GameActivity) gameSession.first;
        // The game's config is fetched from the global runtime's package manager by game id. Its
        // permissions bundle may hold custom text keyed by the scope name.
        CocosGameConfigV2 config = ((PackageManagerHolder) (PackageHost) GameEnv.getInstance().runtime.getManager("rt_manager_game_package")).packageManager.getGameConfig(gameId);
        BaseBundle permissions = config != null ? new GameConfigWrapper(config).config.permissions() : null;
        String content;
        if (permissions != null) {
            try {
                // Any error while reading the custom text is printed and treated as no text, which
                // falls back to the built-in wording.
                content = permissions.getString(scope);
            } catch (Exception e) {
                e.printStackTrace();
                content = null;
            }
        } else {
            content = null;
        }
        // With no custom text, the wording comes from the scope. An unrecognised scope maps to -1,
        // adds nothing, and formats the template with an empty string.
        if (TextUtils.isEmpty(content)) {
            StringBuilder sb = new StringBuilder();
            switch (scope) {
                case "scope.userLocation":
                    scopeType = 0;
                    break;
                case "scope.camera":
                    scopeType = 1;
                    break;
                case "scope.record":
                    break;
                case "scope.writePhotosAlbum":
                    scopeType = 3;
                    break;
                default:
                    scopeType = -1;
                    break;
            }
            switch (scopeType) {
                case 0:
                    sb.append(gameActivity2.getString(R.string.permission_dlg_content_location));
                    break;
                case 1:
                    sb.append(gameActivity2.getString(R.string.permission_dlg_content_camera));
                    break;
                case 2:
                    sb.append(gameActivity2.getString(R.string.permission_dlg_content_record));
                    break;
                case 3:
                    sb.append(gameActivity2.getString(R.string.permission_dlg_content_write_photos_album));
                    break;
                default:
                    break;
            }
            // The scope description is substituted into the authorization template resource with
            // String.format.
            content = String.format(gameActivity2.getString(R.string.permission_dlg_auth_content), sb.toString());
        }
        // Text resources above come from the session's first activity, but this dialog is built on
        // the task's host activity.
        Context gameActivity3 = (GameActivity) pluginExtractTask.host;
        AlertDialog.Builder builder2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? new AlertDialog.Builder(gameActivity3, android.R.style.Theme_Material_Light_Dialog_Alert) : new AlertDialog.Builder(gameActivity3, 3);
        String title = gameActivity3.getString(R.string.permission_dlg_auth_title);
        String grant = gameActivity3.getString(R.string.permission_dlg_grant_hint);
        String negative = gameActivity3.getString(R.string.permission_dlg_negative_hint);
        builder2.setIcon(null);
        builder2.setCancelable(false);
        builder2.setTitle(title);
        builder2.setMessage(content);
        builder2.setPositiveButton(grant, new DialogClickListener2(pluginExtractTask, 0));
        builder2.setNegativeButton(negative, new DialogClickListener2(pluginExtractTask, 1));
        builder2.show();
    }

    /**
     * Called when one install callback in the model loader's sequence completes. It advances
     * currentIndex and starts the next callback with the same game info and extras. After the last
     * one, it hands the game to the view model's current session unless the view model is closed
     * or there is no game.
     */
    public void onComplete() {
        ModelLoader modelLoader = (ModelLoader) this.target;
        ArrayList steps = modelLoader.loaders;
        InstallCallback installCallback = (InstallCallback) steps.get(modelLoader.currentIndex);
        int size = steps.size();
        int nextIndex = modelLoader.currentIndex + 1;
        modelLoader.currentIndex = nextIndex;
        // For example, with three loaders, finishing index 1 starts index 2, and finishing index 2
        // takes the launch path below.
        if (nextIndex < size) {
            ((InstallCallback) steps.get(modelLoader.currentIndex)).start(modelLoader.gameInfo, modelLoader.extras);
            return;
        }
        Log.d("loading_model", "loading finish");
        DownloadCallback holder = modelLoader.clickHandler;
        app.ui.GameInfo game = modelLoader.gameInfo;
        Bundle options = modelLoader.extras;
        engine.GameResult result = modelLoader.loadTask;
        GameViewModel gameViewModel = (GameViewModel) holder.owner;
        if (!gameViewModel.closed && game != null) {
            GameSession2 session = gameViewModel.currentSession;
            Log.v("running_model", "run()");
            // The session keeps the game, its options and the runtime result before launch is
            // called, so all three are set when launch runs.
            session.currentGame = game;
            session.gameOptions = options;
            session.runtime = result;
            session.launch(game, options);
        }
    }

    /**
     * Kind 26 appends the Glide request-manager fragment to the default text; other kinds use
     * Object's text unchanged.
     */
    @Override
    public String toString() {
        switch (this.kind) {
            case 26:
                return super.toString() + "{fragment=" + (SupportRequestManagerFragment) this.target + "}";
            default:
                return super.toString();
        }
    }

    /**
     * Stores a stage string both in the finish flag's data holder and as its page title. Nothing
     * happens when the loader has no finish flag.
     */
    public void onMessage(String stage) {
        FinishFlag stageHolder = ((ModelLoader) this.target).finishFlag;
        if (stageHolder != null) {
            stageHolder.data.set(stage);
            stageHolder.pageTitle = stage;
        }
    }

    // Reads the detail JSON array from pkgPath; target stays null when the file is missing or unreadable.
    public ComponentHolder(String pkgPath) {
        // Kind 1 marks the detail-array reader used by getVersion, getFilePaths, getFileHashes,
        // getFileSizes, getPreferAbi and verifyHash.
        this.kind = 1;
        JSONArray array = null;
        this.target = null;
        // An empty path leaves target null. A missing file or unparsable JSON stores null as well,
        // and parse errors are logged with their stack trace.
        if (!TextUtils.isEmpty(pkgPath)) {
            File downloadFile = new File(pkgPath);
            if (downloadFile.exists()) {
                try {
                    array = new JSONArray(RuntimeUtils.readFileToString(downloadFile));
                } catch (JSONException e) {
                    RuntimeUtils.postLog(5, "rt_file_util", "readJsonArrayFromFile error:\n" + Log.getStackTraceString(e));
                    Log.e("rt_file_util", "readJsonArrayFromFile error:", e);
                }
            }
            this.target = array;
        }
    }

    @Override
    public void onFailure(Call call, IOException iOException) {
        // The request failed before any response. The error is logged to file and posted to the UI
        // thread as a DispatchTask of kind 6 carrying the exception.
        LogUtils.file("AiHttpService", "request error\uff1a" + LogUtils.getErrorInfo(iOException));
        AiSseCallback callback = (AiSseCallback) this.target;
        ThreadUtils.postUITask(new DispatchTask(6, callback, iOException));
    }

    public ComponentHolder() {
        // Kind 0 holds a copy-on-write list. Its iterators see a snapshot and do not throw
        // ConcurrentModificationException while other threads add or remove entries.
        this.kind = 0;
        this.target = new CopyOnWriteArrayList<>();
    }

    public ComponentHolder(Context context, int kind) {
        this.kind = kind;
        // Kind 22 builds a bitmap cache sized from memory. Every other kind wraps the context in
        // an ActivityResultHandler of kind 5.
        switch (kind) {
            case 22: {
                StringBuilder keyBuilder = ImageUtils.KEY_BUILDER;
                ActivityManager systemService = (ActivityManager) context.getApplicationContext()
                        .getSystemService(Context.ACTIVITY_SERVICE);
                // one seventh of the app's memory class, using the large class when largeHeap is set
                int maxSize = (int) (((context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0
                        ? systemService.getLargeMemoryClass() : systemService.getMemoryClass()) * 1048576L / 7L);
                // For example, a memory class of 256 gives 268435456 / 7 = 38347922 bytes. The
                // product is computed in long, so a class of 2048 or more does not overflow before
                // the division.
                this.target = new BitmapCache(maxSize);
                return;
            }
            default: {
                ActivityResultHandler handler = new ActivityResultHandler(5, context);
                this.target = handler;
                return;
            }
        }
    }

    /**
     * Kind 11 keeps the activity through a soft reference, so this holder does not keep it from
     * being collected under memory pressure.
     */
    public ComponentHolder(Activity activity) {
        this.kind = 11;
        this.target = new SoftReference<>(activity);
        new SoftReference<>(null);
    }
}
