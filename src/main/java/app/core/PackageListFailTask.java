package app.core;

import app.agent.LargeModelSession;
import app.picker.adapter.PreviewAdapter;
import app.asr.AsrClient;
import app.asr.AsrConfig;
import app.audio.CoreHandle;
import app.cache.ReferenceCleaner;
import app.cache.TrackedReference;
import logging.RequestExtras;
import app.util.AppUtils;
import app.config.ConfigProvider;
import app.env.RuntimeContext;
import app.executor.BackgroundExecutor;
import app.format.TimeFormatter;
import app.fsm.FsmProxy;
import app.handler.ActivityResultHandler;
import app.holder.AudioHolder;
import app.holder.PreviewHolder;
import app.model.ZipEntryState;
import app.prefs.PrefsStore;
import app.preview.PreviewFragment;
import app.preview.PreviewListener;
import app.refresh.RefreshTokenCallback;
import scheduler.TaskScheduler;
import app.report.ReportCallback;
import app.request.PendingRequest;
import app.runtime.CoreRemoveTask;
import app.runtime.ListCallback;
import app.runtime.PackageListTask;
import app.runtime.UserRemoveTask;
import app.settings.ConfigHolder;
import app.sheet.SettlingTracker;
import app.size.ViewSize;
import app.size.ViewSizeCache;
import app.socket.GipWebSocket;
import app.timer.CountdownTimer;
import app.runtime2.TokenRefreshManager;
import app.update.PendingUpdater;
import codec.Digests;
import app.widget.ConfigEntry;
import app.widget.ToastWindow;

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

import androidx.customview.widget.ViewDragHelper;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.gyf.immersionbar.OSUtils;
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
    public final int taskType;
    /**
     * Each case casts payload to its own type, so it must match taskType or run throws
     * ClassCastException.
     */
    public Object payload;

    public PackageListFailTask(int taskType, Object payload) {
        this.taskType = taskType;
        this.payload = payload;
    }

    private void tickCountdown() {
        CountdownTimer timer = (CountdownTimer) payload;
        // Holding the timer's lock keeps the running check, the decrement and the reschedule
        // together against other code that locks the same timer.
        synchronized (timer) {
            // A stopped timer neither reschedules nor finishes, which ends the chain of ticks.
            if (timer.running) {
                // Each tick subtracts one interval, and only a result of zero or less finishes;
                // with remaining 2500 and interval 1000 the ticks leave 1500, 500, then -500, and
                // onFinish fires on the third tick.
                timer.remaining -= timer.interval;
                if (timer.remaining > 0) {
                    timer.scheduleNext();
                } else {
                    FsmProxy listener = timer.listener;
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
        // elapsedRealtime is monotonic and counts deep sleep, so changes to the wall clock cannot
        // move the refresh gate.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        if (elapsedRealtime < manager.expireTime) {
            LogUtils.file("SudRuntime2RefreshTokenMgr", "maybeRefreshToken 还不到刷新间隔，now:" + elapsedRealtime + " nextRefreshAtElapsed:" + manager.expireTime);
            // Returning here leaves expireTime unchanged; only a call past the gate
            // moves it forward.
            return;
        }
        long interval = manager.refreshIntervalMs;
        // The next run is allowed 10 s before a full interval has passed, so a repeat scheduled
        // one interval later still passes the check above even if it fires slightly early; with an
        // interval of 60000 ms the gate opens 50000 ms after this run.
        manager.expireTime = SystemClock.elapsedRealtime() + interval - 10000L;
        LogUtils.file("SudRuntime2RefreshTokenMgr", "refreshToken");
        String tag = TaskScheduler.tag;
        RuntimeHttpService service = RuntimeContext.httpService;
        String token = manager.refreshToken;
        RefreshTokenCallback callback = new RefreshTokenCallback(manager);
        service.getClass();
        ToastWindow window;
        synchronized (RuntimeContext.class) {
            window = RuntimeContext.toastWindow;
        }
        // The gate was already moved forward above, so a missing window or an empty URL still
        // holds off another attempt until the next gate opens.
        if (window == null) {
            callback.onError(-10103);
        } else {
            String url = service.getFallbackUrl();
            if (TextUtils.isEmpty(url)) {
                LogUtils.file("RuntimeHttpService", "refreshToken url can not be");
                callback.onError(-1);
            } else {
                StatusReport task = new StatusReport(service, token, url, callback, 0);
                // The HTTP call runs on httpExecutor, so this method returns before the callback
                // fires.
                RuntimeExecutors.httpExecutor.execute(task);
            }
        }
    }

    public void onImmersionPause() {
        com.gyf.immersionbar.f_2 bar = (com.gyf.immersionbar.f_2) payload;
        if (bar != null && bar.m) {
            bar.h.getClass();
        }
    }

    public void applyImmersion() {
        com.gyf.immersionbar.f_2 bar = (com.gyf.immersionbar.f_2) payload;
        if (bar != null) {
            bar.h();
            // Only on EMUI 3.x can d() run instead of c(), and only when m is true, f is false and
            // h.i is true.
            if (!OSUtils.isEMUI3_x()) {
                bar.c();
            } else if (bar.m && !bar.f && bar.h.i) {
                bar.d();
            } else {
                bar.c();
            }
            onImmersionPause();
        }
    }

    public void destroyImmersion() {
        com.gyf.immersionbar.f_2 bar = (com.gyf.immersionbar.f_2) payload;
        if (bar != null) {
            if (bar.a_3 != null) {
                ArrayList registered;
                int flag = com.gyf.immersionbar.d_2.d;
                registered = com.gyf.immersionbar.c_2.a.a;
                if (registered != null) {
                    registered.remove(bar);
                }
                int count = com.gyf.immersionbar.h.a;
                com.gyf.immersionbar.h registry = com.gyf.immersionbar.g_2.a;
                bar.h.getClass();
                registry.getClass();
            }
            if (bar.g) {
                com.gyf.immersionbar.f_2 parent = bar.e;
                if (parent != null) {
                    parent.h.getClass();
                }
            }
            bar.m = false;
            // Clearing payload makes later immersion calls on this task do nothing.
            payload = null;
        }
    }

    public void updateImmersionOnChange() {
        com.gyf.immersionbar.f_2 bar = (com.gyf.immersionbar.f_2) payload;
        if (bar != null) {
            bar.h();
            if (!bar.f && bar.m && bar.h != null) {
                // On EMUI 3.x with h.j set, d() is applied again after the change.
                if (OSUtils.isEMUI3_x() && bar.h.j) {
                    bar.d();
                } else {
                    bar.h.getClass();
                }
            }
        }
    }

    @Override
    public final void run() {
        int taskType = this.taskType;
        ZipEntryState entry = null;
        int index = 0;
        switch (taskType) {
            // Any taskType without its own case treats payload as a list of PendingRequest.
            default: {
                ArrayList requests = (ArrayList) this.payload;
                int size = requests.size();
                while (index < size) {
                    Object item = requests.get(index);
                    index++;
                    PendingRequest request = (PendingRequest) item;
                    // Requests are dispatched in list order, each with status 3 and no result.
                    request.owner.dispatch(request, 3, null);
                }
                return;
            }
            case 0: {
                RuntimeHttpService dispatcher = (RuntimeHttpService) this.payload;
                String reportUrl = dispatcher.getServerUrl();
                if (TextUtils.isEmpty(reportUrl)) {
                    LogUtils.file("RuntimeHttpService", "innerlReportGameRun 上报url为空");
                } else {
                    // This case drains a different preferences file from case 1, so the two stored
                    // report queues are handled separately.
                    PrefsStore store = PrefsStore.of("sudCrReportEvent.sp");
                    SharedPreferences sharedPreferences = store.prefs;
                    Map all = sharedPreferences.getAll();
                    if (all != null && all.size() != 0) {
                        for (String key : (Set<String>) all.keySet()) {
                            String value = sharedPreferences.getString(key, "");
                            // Empty values are removed without being sent.
                            if (TextUtils.isEmpty(value)) {
                                store.remove(key);
                            } else {
                                try {
                                    String requestId = new JSONObject(value).optString("request_id");
                                    if (TextUtils.isEmpty(requestId)) {
                                        // Entries saved without a request_id get a hashed random
                                        // UUID, so each retry of such an entry sends a different
                                        // id.
                                        requestId = Digests.digest(UUID.randomUUID().toString());
                                    }
                                    String response = Header.post(reportUrl, value, requestId, new RequestExtras(), null, null, new ReportCallback(1, dispatcher, value));
                                    int code = new JSONObject(response).getInt("ret_code");
                                    if (code != 0) {
                                        SudLogger.e(RuntimeHttpService.TAG, "reportStats server errcode=" + code);
                                        // Code 42001 also invalidates the shared token, while the
                                        // entry itself is still removed.
                                        if (code == 42001) {
                                            RuntimeContext.tokenHolder.invalidate();
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any failure, such as stored text that is not JSON, a network
                                    // error or a reply without ret_code, skips the removal below,
                                    // so the entry is sent again on the next run.
                                    continue;
                                }
                                // An entry is dropped once the server replied with a readable
                                // ret_code, whether that code is zero or not.
                                store.remove(key);
                                if (AppUtils.asyncEnabled) {
                                    BackgroundExecutor.executor.execute(new com.gyf.immersionbar.j_2(1));
                                } else {
                                    ExecutorService executor = BackgroundExecutor.executor;
                                }
                            }
                        }
                    }
                }
                return;
            }
            case 1: {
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
                                // getString throws when request_id is absent, so such entries are
                                // never sent and stay stored.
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
                                BackgroundExecutor.executor.execute(new com.gyf.immersionbar.j_2(1));
                            } else {
                                ExecutorService executor = BackgroundExecutor.executor;
                            }
                        }
                    }
                }
                return;
            }
            case 2: {
                UserRemoveTask task = (UserRemoveTask) this.payload;
                // Removal runs on this thread, and onSuccess follows it without checking any
                // outcome.
                UserRemoveTask.removeUser(task, task.userId);
                task.callback.onSuccess();
                return;
            }
            case 3: {
                PackageListTask task = (PackageListTask) this.payload;
                // Both maps drop the key before the failure callback, so nothing still tracks this
                // request when the callback runs.
                task.pendingRequests.remove(task.requestKey);
                task.activeRequests.remove(task.requestKey);
                task.callback.onListFailure(new InterruptedException("list package interrupted"));
                return;
            }
            case 4:
                ((CoreRemoveTask) this.payload).callback.onRemoveSuccess();
                return;
            case 5:
                ((ListCallback) ((CoreNotifyTask) this.payload).callback).onListFailure(new InterruptedException("list package interrupted"));
                return;
            case 6:
                // Priority 10 is THREAD_PRIORITY_BACKGROUND, and it stays on the calling thread
                // after the runnable returns.
                android.os.Process.setThreadPriority(10);
                ((Runnable) this.payload).run();
                return;
            case 7: {
                // This case never returns, so the thread that runs it is given over to the cleaner
                // for good.
                ReferenceCleaner cleaner = (ReferenceCleaner) this.payload;
                cleaner.getClass();
                // Blocks on the reference queue forever, cleaning up each enqueued reference.
                while (true) {
                    try {
                        while (true) {
                            cleaner.cleanup((TrackedReference) ((ReferenceQueue) cleaner.referenceQueue).remove());
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            case 8: {
                PreviewFragment fragment = (PreviewFragment) this.payload;
                PreviewAdapter adapter = fragment.adapter;
                int position = fragment.position;
                PreviewHolder holder = adapter.getHolder(position);
                if (holder != null) {
                    PhotoView photoView = holder.photoView;
                    if (position <= adapter.items.size()) {
                        entry = (ZipEntryState) adapter.items.get(position);
                    }
                    // An item whose width and height are both 0 is fitted whole; any item with a
                    // known size is center-cropped.
                    if (entry.width == 0 && entry.height == 0) {
                        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        return;
                    }
                    photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    return;
                }
                return;
            }
            case 9: {
                SettlingTracker tracker = (SettlingTracker) this.payload;
                // Cleared before anything else, so the tracker can be posted again while this step
                // runs.
                tracker.posted = false;
                ViewDragHelper helper = ((BottomSheetBehavior) tracker.behavior).M;
                // While the drag helper is still moving the sheet, the next step is requested with
                // the same target state.
                if (helper != null && helper.continueSettling(true)) {
                    tracker.continueSettling(tracker.targetState);
                    return;
                }
                BottomSheetBehavior behavior = (BottomSheetBehavior) tracker.behavior;
                if (behavior.getState() == 2) {
                    behavior.l(tracker.targetState);
                    return;
                }
                return;
            }
            case 10: {
                AudioHolder holder = (AudioHolder) this.payload;
                long position = holder.player.getCurrentPosition();
                String time = TimeFormatter.format(position);
                // The text and the seek bar change only when the formatted time differs, so
                // repeated ticks within the same displayed time make no view updates.
                if (!TextUtils.equals(time, holder.timeView.getText())) {
                    holder.timeView.setText(time);
                    // In the last second the bar is set to the full duration, so it reaches the
                    // end even though ticks fall on whole seconds.
                    if (holder.player.getDuration() - position > 1000) {
                        holder.seekBar.setProgress((int) position);
                    } else {
                        holder.seekBar.setProgress(holder.player.getDuration());
                    }
                }
                // The delay lands the next tick on the next whole second of playback; at position
                // 2350 ms it waits 650 ms.
                long delay = 1000 - (position % 1000);
                // Reposting itself keeps the tick going until its callbacks are removed from this
                // handler.
                holder.handler.postDelayed(this, delay);
                return;
            }
            case 11: {
                com.bumptech.glide.j_2 manager = (com.bumptech.glide.j_2) this.payload;
                manager.c.i(manager);
                return;
            }
            case 12: {
                com.gyf.immersionbar.f_2 bar = (com.gyf.immersionbar.f_2) this.payload;
                if (bar != null) {
                    Activity activity = bar.a_3;
                    if (activity != null) {
                        new com.gyf.immersionbar.a_2(activity);
                        throw null;
                    }
                    return;
                }
                return;
            }
            case 13: {
                GipWebSocket socket = (GipWebSocket) this.payload;
                SudLogger.d(socket.tag, "delayGetGateTokenTask run");
                LogUtils.file("SudGIPWebSocket", "delayGetGateTokenTask run");
                socket.requestGateToken();
                return;
            }
            case 14: {
                LargeModelSession session = (LargeModelSession) this.payload;
                String language = session.language;
                // The lock makes the asrRunning check and set a single step, so two start tasks
                // cannot both build a recognizer.
                synchronized (session) {
                    String message = "startASR:" + language + " currentIsRunning:" + session.asrRunning;
                    LogUtils.file("AiAgentImpl", message);
                    SudLogger.d(session.tag, message);
                    if (!session.asrRunning) {
                        session.asrRunning = true;
                        ConfigEntry configEntry = ConfigProvider.configEntry;
                        VolcCfg volcCfg;
                        ConfigHolder holder;
                        ActivityResultHandler handler;
                        if (configEntry != null && (holder = (ConfigHolder) configEntry.holder) != null && (handler = holder.asrConfig) != null) {
                            volcCfg = (VolcCfg) handler.value;
                        } else {
                            volcCfg = null;
                        }
                        // No recognizer is started when the server sent no VolcCfg or the language
                        // is not in its list; both outcomes are only logged.
                        if (volcCfg != null) {
                            if (volcCfg.canRecognitionLanguage(language)) {
                                AsrClient client = session.recognizer;
                                // The previous recognizer is stopped before its reference is
                                // overwritten.
                                if (client != null) {
                                    client.stop();
                                }
                                tech.sud.gip.asr.base.b_2 recorder = new tech.sud.gip.asr.base.b_2(ConfigProvider.appContext, 0);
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
                                // The old handle's queue gets a single 0 byte and is detached, and
                                // the old handle is dropped before a new one is attached to both
                                // the session and the config.
                                if (audioHandle != null) {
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
            // 8 is View.GONE, so the view also gives up its layout space; cases 17, 18, 20, 21 and
            // 22 do the same.
            case 15:
                ((LayoutFadeClickListener) this.payload).view.setVisibility(8);
                return;
            case 16: {
                PreDrawWaiter waiter = (PreDrawWaiter) this.payload;
                ((GameActivity) waiter.owner.activity).gameLoader.load(waiter.request);
                return;
            }
            case 17:
                ((LayoutFadeClickListener) this.payload).view.setVisibility(8);
                return;
            case 18:
                ((LayoutFadeClickListener) this.payload).view.setVisibility(8);
                return;
            case 19: {
                ClickHandler handler = (ClickHandler) this.payload;
                handler.view.setVisibility(8);
                GameSession2 session = handler.owner.container.session;
                // The engine is destroyed before the state goes back to idle.
                session.engine.destroy();
                session.currentState = session.idleState;
                return;
            }
            case 20:
                ((LayoutFadeClickListener) this.payload).view.setVisibility(8);
                return;
            case 21:
                ((ClickHandler) this.payload).view.setVisibility(8);
                return;
            case 22:
                ((LayoutFadeClickListener) this.payload).view.setVisibility(8);
                return;
            case 23:
                ((ToastView) ((ToastView) this.payload).host.toast).dismiss();
                return;
            case 24: {
                PendingUpdater updater = (PendingUpdater) this.payload;
                PendingUpdater.update(updater);
                // pending is cleared only after update returns.
                updater.pending = false;
                return;
            }
            case 25:
                // The stored exception is rethrown wrapped, on whatever thread runs this task.
                throw new RuntimeException((Exception) this.payload);
            case 26:
                this.tickCountdown();
                return;
            case 27:
                this.maybeRefreshToken();
                return;
            case 28: {
                MagicalView magicalView = (MagicalView) this.payload;
                tech.sud.gip.asr.base.b_2 layoutHelper = magicalView.r;
                View contentView = magicalView.p;
                // beginDelayedTransition records the current layout, so it must run before the
                // size, translation and margin changes below for them to animate over 250 ms.
                TransitionManager.beginDelayedTransition((ViewGroup) contentView.getParent(), new TransitionSet().setDuration(250).addTransition(new ChangeBounds()).addTransition(new ChangeTransform()).addTransition(new ChangeImageTransform()));
                PreviewFragment fragment = ((PreviewListener) magicalView.w).fragment;
                // With a leading item the size cache is keyed one higher; position 3 reads entry
                // 4.
                int position = fragment.hasLeadingItem ? fragment.position + 1 : fragment.position;
                ViewSize viewSize = ViewSizeCache.get(position);
                if (viewSize != null) {
                    PreviewHolder holder = fragment.adapter.getHolder(fragment.viewPager.getCurrentItem());
                    if (holder != null) {
                        PhotoView photoView = holder.photoView;
                        photoView.getLayoutParams().width = viewSize.width;
                        photoView.getLayoutParams().height = viewSize.height;
                        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }
                contentView.setTranslationX(0.0f);
                contentView.setTranslationY(0.0f);
                layoutHelper.v(magicalView.e);
                layoutHelper.u(magicalView.d);
                int topMargin = magicalView.c;
                ViewGroup.MarginLayoutParams topParams = (ViewGroup.MarginLayoutParams) layoutHelper.b;
                topParams.topMargin = topMargin;
                ((FrameLayout) layoutHelper.c).setLayoutParams(topParams);
                int leftMargin = magicalView.b;
                ViewGroup.MarginLayoutParams leftParams = (ViewGroup.MarginLayoutParams) layoutHelper.b;
                leftParams.leftMargin = leftMargin;
                ((FrameLayout) layoutHelper.c).setLayoutParams(leftParams);
                magicalView.b(true);
                return;
            }
        }
    }

    public PackageListFailTask(Activity activity) {
        this.taskType = 12;
        if (ActivityUtils.isValidActivity(activity)) {
            com.gyf.immersionbar.f_2 bar = (com.gyf.immersionbar.f_2) this.payload;
            // payload is still null during construction, so a valid activity always gets a new
            // bar.
            if (bar == null) {
                this.payload = new com.gyf.immersionbar.f_2(activity);
            }
        }
    }
}
