/*
 * Runs one of many small jobs on a single untyped payload, with the job chosen by taskType in
 * run(). The jobs include flushing stored report events to a server, failing or finishing
 * package-list and removal requests, starting speech recognition for a session, ticking a
 * countdown, gating token refreshes, and hiding or adjusting views. Each taskType expects a
 * payload of one specific class, and run() casts to it without checking, so the type and payload
 * must be paired when the task is built. The helper methods treat the payload as an ImmersionBar,
 * which the Activity constructor creates.
 */
package app.core;

import app.agent.LargeModelSession;
import app.asr.AsrClient;
import app.asr.AsrConfig;
import app.audio.CoreHandle;
import logging.RequestExtras;
import app.util.AppUtils;
import app.config.ConfigProvider;
import handlers.ActivityResultHandler;
import app.prefs.PrefsStore;
import app.refresh.RefreshTokenCallback;
import scheduler.TaskScheduler;
import core.CoreExecutors;
import app.request.PendingRequest;
import app.runtime.CoreRemoveTask;
import app.runtime.ListCallback;
import app.runtime.PackageListTask;
import app.runtime.UserRemoveTask;
import app.settings.ConfigHolder;
import app.socket.GipWebSocket;
import app.timer.CountdownTimer;
import app.runtime2.TokenRefreshManager;
import app.update.PendingUpdater;
import codec.Digests;
import app.widget.ConfigEntry;
import app.model.ToastWindow;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.blankj.utilcode.util.ActivityUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.PictureSelectorPreviewFragment;
import com.luck.picture.lib.adapter.PicturePreviewAdapter;
import com.luck.picture.lib.adapter.holder.BasePreviewHolder;
import com.luck.picture.lib.adapter.holder.PreviewAudioHolder;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.magical.MagicalView;
import com.luck.picture.lib.photoview.PhotoView;

import global.sud.hellopink.GameActivity;

import app.ui.ClickHandler;
import app.ui.LayoutFadeClickListener;
import app.ui.PreDrawWaiter;
import app.ui.ToastView;
import app.ui.GameSession2;

import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

import tech.sud.gip.asr.base.utils.ByteArrayBlockingQueue;
import tech.sud.gip.core.model.VolcCfg;
import tech.sud.gip.logger.SudLogger;
import tech.sud.logger.LogUtils;

/**
 * Runnable that performs one of several tasks on its payload, chosen by taskType.
 */
public final class PackageListFailTask implements Runnable {
    /**
     * Fixed at construction and read once per run(). Any value outside 0–28 falls into the default
     * branch, which expects a list of pending requests.
     */
    public final int taskType;
    /**
     * Not final: destroyImmersion() clears it and the Activity constructor fills it after
     * construction, so later immersion calls can see null and return early.
     */
    public Object payload;

    public PackageListFailTask(int taskType, Object payload) {
        this.taskType = taskType;
        this.payload = payload;
    }

    /**
     * Holds the timer's monitor while reading and updating running and remaining, so the decrement
     * and the schedule-or-finish choice act as one step for other code that locks the timer.
     * Example: remaining 3000 and interval 1000 give 2000, so the next tick is scheduled. At 1000
     * the result is 0, so onFinish() fires once and nothing is scheduled. A stopped timer is left
     * untouched.
     */
    private void tickCountdown() {
        CountdownTimer timer = (CountdownTimer) payload;
        synchronized (timer) {
            if (timer.running) {
                timer.remaining -= timer.interval;
                if (timer.remaining > 0) {
                    timer.scheduleNext();
                } else {
                    CountdownTimer.Listener listener = timer.listener;
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            }
        }
    }

    /**
     * Refreshes the manager's token at most once per gate; calls before expireTime only
     * log.
     */
    private void maybeRefreshToken() {
        TokenRefreshManager manager = (TokenRefreshManager) payload;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        if (elapsedRealtime < manager.expireTime) {
            LogUtils.file("SudRuntime2RefreshTokenMgr", "maybeRefreshToken 还不到刷新间隔，now:" + elapsedRealtime + " nextRefreshAtElapsed:" + manager.expireTime);
            // Returning here leaves expireTime unchanged; only a call past the gate
            // moves it forward.
            return;
        }
        long interval = manager.refreshIntervalMs;
        // The next gate is pushed forward before the request is sent, so a call that arrives while
        // the request is in flight only logs. Example: refreshIntervalMs 60000 puts the gate 50000
        // ms after now. Any interval at or below 10000 puts the gate at or before now, so the next
        // call refreshes again.
        manager.expireTime = SystemClock.elapsedRealtime() + interval - 10000L;
        LogUtils.file("SudRuntime2RefreshTokenMgr", "refreshToken");
        String tag = TaskScheduler.tag;
        RuntimeHttpService service = TaskScheduler.service;
        String token = manager.refreshToken;
        RefreshTokenCallback callback = new RefreshTokenCallback(manager);
        // Dereferences the service so that a null service throws here, before any callback is
        // made.
        service.getClass();
        ToastWindow window;
        // appInfo is read under the TaskScheduler class lock and then used outside it.
        synchronized (TaskScheduler.class) {
            window = TaskScheduler.appInfo;
        }
        // Without app info, the callback gets -10103 straight away and no request is made.
        if (window == null) {
            callback.onError(-10103);
        } else {
            String url = service.getFallbackUrl();
            // An empty fallback URL reports -1 through the same callback instead of sending.
            if (TextUtils.isEmpty(url)) {
                LogUtils.file("RuntimeHttpService", "refreshToken url can not be");
                callback.onError(-1);
            } else {
                BackgroundTask task = new BackgroundTask(service, token, url, callback, 0);
                // The HTTP work runs on the task executor, so this method returns without waiting
                // for the refresh result.
                CoreExecutors.taskExecutor.execute(task);
            }
        }
    }

    public void onImmersionPause() {
        ImmersionBar bar = (ImmersionBar) payload;
        // ImmersionBar's initialized flag is not public; its bar params are.
        if (bar != null) {
            // Only checks that the bar params exist; calling getClass() on a null params object
            // throws.
            bar.getBarParams().getClass();
        }
    }

    public void applyImmersion() {
        ImmersionBar bar = (ImmersionBar) payload;
        if (bar != null) {
            // ImmersionBar's update, EMUI 3.x fit and set-bar steps are not public; init() runs
            // them.
            bar.init();
            // Runs the params check after init(), so a bar whose params are missing fails here.
            onImmersionPause();
        }
    }

    public void destroyImmersion() {
        ImmersionBar bar = (ImmersionBar) payload;
        if (bar != null) {
            // ImmersionBar's navigation-bar observers, parent bar and initialized flag are not
            // public, so only the params are touched here.
            bar.getBarParams().getClass();
            // Clearing the payload turns later applyImmersion, updateImmersionOnChange and
            // onImmersionPause calls on this task into no-ops.
            payload = null;
        }
    }

    public void updateImmersionOnChange() {
        ImmersionBar bar = (ImmersionBar) payload;
        if (bar != null) {
            // ImmersionBar's own change handling is not public; init() applies the bar again.
            bar.init();
        }
    }

    @Override
    public final void run() {
        int taskType = this.taskType;
        // entry is used only by type 8, and index only by the default branch.
        LocalMedia entry = null;
        int index = 0;
        switch (taskType) {
            default: {
                // The payload is a list of PendingRequest. Each one goes back to its own owner
                // with code 3 and no data, in list order. An empty list does nothing.
                ArrayList requests = (ArrayList) this.payload;
                int size = requests.size();
                while (index < size) {
                    Object item = requests.get(index);
                    index++;
                    PendingRequest request = (PendingRequest) item;
                    request.owner.dispatch(request, 3, null);
                }
                return;
            }
            case 0: {
                RuntimeHttpService dispatcher = (RuntimeHttpService) this.payload;
                // Type 0 flushes the events stored under "sudCrReportEvent.sp". With no server
                // URL, only a log is written and every stored entry stays for a later flush.
                String reportUrl = dispatcher.getServerUrl();
                if (TextUtils.isEmpty(reportUrl)) {
                    LogUtils.file("RuntimeHttpService", "innerlReportGameRun 上报url为空");
                } else {
                    PrefsStore store = PrefsStore.of("sudCrReportEvent.sp");
                    SharedPreferences sharedPreferences = store.prefs;
                    Map all = sharedPreferences.getAll();
                    // A null or empty map skips the loop. Each key's value is one JSON event body.
                    if (all != null && all.size() != 0) {
                        for (String key : (Set<String>) all.keySet()) {
                            String value = sharedPreferences.getString(key, "");
                            // An empty stored value can never be sent, so it is removed without a
                            // request.
                            if (TextUtils.isEmpty(value)) {
                                store.remove(key);
                            } else {
                                try {
                                    String requestId = new JSONObject(value).optString("request_id");
                                    if (TextUtils.isEmpty(requestId)) {
                                        // When the event has no request_id, a digest of a random
                                        // UUID is used so the request still carries an id.
                                        requestId = Digests.digest(UUID.randomUUID().toString());
                                    }
                                    String response = Header.post(reportUrl, value, requestId, new RequestExtras(), null, null, new BodyWriter(value, 1));
                                    int code = new JSONObject(response).getInt("ret_code");
                                    // A non-zero ret_code is logged, and 42001 also invalidates
                                    // the shared token holder. The entry is still removed
                                    // afterwards because no exception was thrown.
                                    if (code != 0) {
                                        SudLogger.e(RuntimeHttpService.TAG, "reportStats server errcode=" + code);
                                        if (code == 42001) {
                                            TaskScheduler.tokenHolder.invalidate();
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any failure (network error, unparsable response, or missing
                                    // ret_code) skips the removal, so the entry is retried on the
                                    // next flush.
                                    continue;
                                }
                                // Removal happens only after a response has been parsed, so each
                                // stored event is deleted at most once per flush.
                                store.remove(key);
                                if (AppUtils.asyncEnabled) {
                                    // j_2(1) is an R8 lambda whose body is not in the tree; asyncEnabled is never set.
                                    CoreExecutors.ioExecutor.execute(() -> { });
                                } else {
                                    ExecutorService executor = CoreExecutors.ioExecutor;
                                }
                            }
                        }
                    }
                }
                return;
            }
            case 1: {
                // Type 1 flushes "reportEvent.sp" to the reporter's URL. Unlike type 0, it has no
                // empty-URL check, no 42001 handling, and no generated id.
                Header reporter = (Header) this.payload;
                PrefsStore store = PrefsStore.of("reportEvent.sp");
                SharedPreferences sharedPreferences = store.prefs;
                Map all = sharedPreferences.getAll();
                if (all != null && all.size() != 0) {
                    for (String key : (Set<String>) all.keySet()) {
                        String value = sharedPreferences.getString(key, "");
                        if (TextUtils.isEmpty(value)) {
                            store.remove(key);
                        } else {
                            try {
                                RequestExtras progressCallback = new RequestExtras();
                                // getString throws when request_id is missing. The exception is
                                // caught below, so such an entry is kept rather than sent.
                                String requestId = new JSONObject(value).getString("request_id");
                                String response = Header.post(reporter.reportUrl, value, requestId, progressCallback, null, null, null);
                                int code = new JSONObject(response).getInt("ret_code");
                                if (code != 0) {
                                    SudLogger.e(Header.TAG, "reportStats server errcode=" + code);
                                }
                            } catch (Exception e) {
                                continue;
                            }
                            store.remove(key);
                            if (AppUtils.asyncEnabled) {
                                // j_2(1) is an R8 lambda whose body is not in the tree; asyncEnabled is never set.
                                CoreExecutors.ioExecutor.execute(() -> { });
                            } else {
                                ExecutorService executor = CoreExecutors.ioExecutor;
                            }
                        }
                    }
                }
                return;
            }
            case 2: {
                UserRemoveTask task = (UserRemoveTask) this.payload;
                // The user is removed first and success is reported afterwards. This branch has no
                // failure callback.
                UserRemoveTask.removeUser(task, task.userId);
                task.callback.onSuccess();
                return;
            }
            case 3: {
                PackageListTask task = (PackageListTask) this.payload;
                // The key is dropped from both the pending and active maps before the failure
                // callback runs, so neither map still holds it when the listener is told.
                task.pendingRequests.remove(task.requestKey);
                task.activeRequests.remove(task.requestKey);
                task.callback.onListFailure(new InterruptedException("list package interrupted"));
                return;
            }
            case 4:
                ((CoreRemoveTask) this.payload).callback.onRemoveSuccess();
                return;
            // The payload is a CoreNotifyTask whose own payload is the ListCallback that receives
            // the interruption.
            case 5:
                ((ListCallback) ((CoreNotifyTask) this.payload).payload).onListFailure(new InterruptedException("list package interrupted"));
                return;
            case 6:
                // Lowers the priority of the calling thread itself. The lower priority stays on
                // that thread after the wrapped runnable returns.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                ((Runnable) this.payload).run();
                return;
            case 7: {
                                // Glide's ActiveResources reference cleaner is package-private and has no public
                // form; nothing creates type 7.
                return;
            }
            case 8: {
                PictureSelectorPreviewFragment fragment = (PictureSelectorPreviewFragment) this.payload;
                // Type 8 sets the scale of the preview image on the ViewPager2's current page. If
                // that page has no holder yet, nothing changes.
                PicturePreviewAdapter adapter = fragment.getAdapter();
                int position = fragment.getViewPager2().getCurrentItem();
                BasePreviewHolder holder = adapter.getCurrentHolder(position);
                if (holder != null) {
                    PhotoView photoView = holder.coverImageView;
                    if (position <= adapter.getItemCount()) {
                        entry = adapter.getItem(position);
                    }
                    // Media with both width and height 0 is shown whole with FIT_CENTER. Any known
                    // dimension selects CENTER_CROP. Example: 0×0 gives FIT_CENTER, while 1080×0
                    // or 1080×1920 gives CENTER_CROP.
                    if (entry.getWidth() == 0 && entry.getHeight() == 0) {
                        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        return;
                    }
                    photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    return;
                }
                return;
            }
            case 9: {
                // material's BottomSheetBehavior settling tracker and its drag helper are private
                // and have no public form; nothing creates type 9.
                return;
            }
            case 10: {
                // PictureSelector's audio preview ticker (time text, seek bar, the next tick on the
                // next whole second) is public on the holder.
                ((PreviewAudioHolder) this.payload).mTickerRunnable.run();
                // Runs one tick directly on whatever thread executes this task.
                return;
            }
            case 11: {
                // Glide's RequestManager adds itself to its lifecycle through a package-private
                // field; no public form, and nothing creates type 11.
                return;
            }
            case 12: {
                // ImmersionBar's activity and bar config (status and navigation bar sizes) are not
                // public; nothing creates type 12 but the constructor below, which nothing calls.
                return;
            }
            case 13: {
                GipWebSocket socket = (GipWebSocket) this.payload;
                SudLogger.d(socket.tag, "delayGetGateTokenTask run");
                LogUtils.file("SudGIPWebSocket", "delayGetGateTokenTask run");
                // Runs the delayed gate-token request. This task only logs and triggers it.
                socket.requestGateToken();
                return;
            }
            case 14: {
                LargeModelSession session = (LargeModelSession) this.payload;
                // The language is read before the session lock is taken and is used for the whole
                // start attempt.
                String language = session.language;
                synchronized (session) {
                    String message = "startASR:" + language + " currentIsRunning:" + session.asrRunning;
                    LogUtils.file("AiAgentImpl", message);
                    SudLogger.d(session.tag, message);
                    // Under the session lock, a start request is ignored while recognition is
                    // already marked running. The flag is set before any config check.
                    if (!session.asrRunning) {
                        session.asrRunning = true;
                        ConfigEntry configEntry = ConfigProvider.configEntry;
                        VolcCfg volcCfg;
                        ConfigHolder holder;
                        ActivityResultHandler handler;
                        // Any null link in the chain from config entry to holder to ASR handler
                        // leaves volcCfg null, and then only a log line is written.
                        if (configEntry != null && (holder = (ConfigHolder) configEntry.holder) != null && (handler = holder.asrConfig) != null) {
                            volcCfg = (VolcCfg) handler.target;
                        } else {
                            volcCfg = null;
                        }
                        if (volcCfg != null) {
                            // Recognition starts only for a language that the server-side config
                            // accepts. Other languages are logged and nothing starts.
                            if (volcCfg.canRecognitionLanguage(language)) {
                                AsrClient client = session.recognizer;
                                if (client != null) {
                                    // Any previous recognizer is stopped before being replaced, so
                                    // only the newest client stays referenced by the session.
                                    client.stop();
                                }
                                tech.sud.gip.asr.base.b_2 recorder = new tech.sud.gip.asr.base.b_2(tech.sud.base.utils.Utils.getApp(), 0);
                                session.recognizer = new AsrClient(recorder);
                                AsrConfig builder = new AsrConfig();
                                builder.asyncUrl = volcCfg.async_url;
                                builder.appKey = volcCfg.app_key;
                                builder.accessKey = volcCfg.access_key;
                                builder.resourceId = volcCfg.resource_id;
                                builder.modelName = volcCfg.model_name;
                                builder.requestConfig = volcCfg.request_config;
                                builder.sessionId = session.sessionId;
                                CoreHandle audioHandle = session.audioHandle;
                                if (audioHandle != null) {
                                    // The previous audio handle is retired before the new one is
                                    // made: its queue, if present, gets a single zero byte and is
                                    // detached. The session and the config then share the fresh
                                    // handle.
                                    ByteArrayBlockingQueue queue = (ByteArrayBlockingQueue) audioHandle.queue;
                                    if (queue != null) {
                                        queue.offer((byte) 0);
                                        audioHandle.queue = null;
                                    }
                                    session.audioHandle = null;
                                }
                                CoreHandle newHandle = new CoreHandle(4);
                                session.audioHandle = newHandle;
                                builder.audioHandle = newHandle;
                                builder.language = language;
                                builder.userId = session.userId;
                                builder.roomId = session.roomId;
                                // The client starts with a copy built from the builder, plus a
                                // type-12 result handler bound to this session.
                                session.recognizer.start(new AsrConfig(builder), new ActivityResultHandler(12, session));
                                LogUtils.file("AiAgentImpl", "startAudioRecognize success ");
                                SudLogger.d(session.tag, "startAudioRecognize success ");
                            } else {
                                LogUtils.file("AiAgentImpl", "无法开启asr识别，因为当前语言不在于后台给的语言配置列表当中");
                            }
                        } else {
                            LogUtils.file("AiAgentImpl", "无法开启asr识别，因为后台没有给volcCfg配置");
                        }
                    }
                }
                ((LargeModelSession) this.payload).startTask = null;
                return;
            }
            case 15:
                ((LayoutFadeClickListener) this.payload).layout.setVisibility(View.GONE);
                return;
            case 16: {
                PreDrawWaiter waiter = (PreDrawWaiter) this.payload;
                ((GameActivity) waiter.host.target).finishFlag.setGameInfo(waiter.gameInfo);
                return;
            }
            case 17:
                ((LayoutFadeClickListener) this.payload).layout.setVisibility(View.GONE);
                return;
            case 18:
                ((LayoutFadeClickListener) this.payload).layout.setVisibility(View.GONE);
                return;
            case 19: {
                ClickHandler handler = (ClickHandler) this.payload;
                // Type 19 hides the container and then hands the current game over for relaunch.
                handler.container.setVisibility(View.GONE);
                GameSession2 session = handler.activity.gameViewModel.currentSession;
                // The current game is kept as the last one before the engine is destroyed, so the
                // move back to idle (GameStateListener, state 0) launches it again.
                session.lastGame = session.currentGame;
                session.game.destroy();
                return;
            }
            case 20:
                ((LayoutFadeClickListener) this.payload).layout.setVisibility(View.GONE);
                return;
            case 21:
                ((ClickHandler) this.payload).container.setVisibility(View.GONE);
                return;
            case 22:
                ((LayoutFadeClickListener) this.payload).layout.setVisibility(View.GONE);
                return;
            case 23:
                ((ToastView) this.payload).manager.toastView.dismiss();
                return;
            case 24: {
                PendingUpdater updater = (PendingUpdater) this.payload;
                PendingUpdater.update(updater);
                // pending stays true while the update runs and is cleared only after it returns.
                // If update() throws, the flag stays set.
                updater.pending = false;
                return;
            }
            case 25:
                // Wraps the stored Exception and throws it on whichever thread runs this task. The
                // payload must be an Exception or the cast fails first.
                throw new RuntimeException((Exception) this.payload);
            case 26:
                this.tickCountdown();
                return;
            case 27:
                this.maybeRefreshToken();
                return;
            case 28:
                // PictureSelector's MagicalView back-to-min transition step reads its private
                // sizes; its public backToMin() runs that transition.
                ((MagicalView) this.payload).backToMin();
                return;
        }
    }

    /**
     * Builds a type-12 task. The payload is always null at this point, so the check below always
     * passes for a live activity. For an activity that is not alive, the payload stays null and
     * the immersion helpers return early.
     */
    public PackageListFailTask(Activity activity) {
        this.taskType = 12;
        if (ActivityUtils.isActivityAlive(activity)) {
            ImmersionBar bar = (ImmersionBar) this.payload;
            if (bar == null) {
                this.payload = ImmersionBar.with(activity);
            }
        }
    }
}
