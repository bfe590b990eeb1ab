/*
 * Keeps the SDK token up to date on the UI handler. startRefresh loads appId and token from the
 * SDK's init result, sets the interval to half the token lifetime (at least one minute), and posts
 * refreshTask. reInitSdk calls initSdk with the scheduler's current appId and code; the refreshing
 * flag drops overlapping requests. onTokenExpire lets through at most one expiry notice per minute
 * and posts the follow-up work to the UI thread. stopRefresh cancels the task. A null refreshTask
 * means refreshing is stopped, and scheduleRefresh then does nothing.
 */
package app.runtime2;

import core.InstallTask2;
import app.core.PackageListFailTask;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import scheduler.TaskScheduler;
import app.model.ToastWindow;

import tech.sud.gip.base.ThreadUtils;
import tech.sud.logger.LogUtils;

public final class TokenRefreshManager {

    public String appId;
    public String refreshToken;

    public PackageListFailTask refreshTask;

    public final Handler uiHandler = ThreadUtils.getUIHandler();

    /**
     * The default is one hour; it stays in use until loadToken succeeds.
     */
    public long refreshIntervalMs = 60 * 60 * 1000;

    public TokenRefreshHolder expireHolder;
    public long lastExpireTime;
    public long expireTime;
    public int retryCount;
    public boolean refreshing;

    /**
     * Reads appId, token and lifetime from the SDK init result; if the SDK isn't initialised, the fields keep
     * their old values.
     */
    public void loadToken() {
        ToastWindow appInfo;
        // appInfo is read under the TaskScheduler class lock, so the whole object is taken as a
        // single snapshot.
        synchronized (TaskScheduler.class) {
            String tag = TaskScheduler.tag;
            appInfo = TaskScheduler.appInfo;
        }
        if (appInfo == null) {
            LogUtils.file("SudRuntime2RefreshTokenMgr", "initRefreshToken 但没有初始化成功SDK");
            return;
        }
        appId = appInfo.appId;
        refreshToken = appInfo.token;
        // Half the lifetime, in ms. For example, expireSeconds 7200 gives 3600000. expireSeconds
        // 100 gives 50000, which the branch below raises to 60000.
        long ms = appInfo.expireSeconds / 2 * 1000L;
        if (ms > 60 * 1000) {
            refreshIntervalMs = ms;
        } else {
            refreshIntervalMs = 60 * 1000;
        }
    }

    public void scheduleRefresh(long interval) {
        LogUtils.file("SudRuntime2RefreshTokenMgr", "delayRefreshToken interval:" + interval + " mRefreshTokenTask:" + refreshTask);
        // With no task (before startRefresh, or after stopRefresh) nothing is scheduled. Removing
        // before posting leaves exactly one pending run.
        if (refreshTask == null) {
            return;
        }
        uiHandler.removeCallbacks(refreshTask);
        uiHandler.postDelayed(refreshTask, interval);
    }

    public void reInitSdk() {
        String tag = TaskScheduler.tag;
        String currentAppId = TaskScheduler.appId;
        String currentRefreshToken = TaskScheduler.code;
        // If either value is empty, initSdk is not called and a retry is scheduled in 30 seconds.
        if (!TextUtils.isEmpty(currentAppId) && !TextUtils.isEmpty(currentRefreshToken)) {
            // Once refreshing is set below, further calls are dropped while it stays true.
            if (refreshing) {
                LogUtils.file("SudRuntime2RefreshTokenMgr", "reInitSdk 正在请求中，忽略本次调用");
                return;
            }
            LogUtils.file("SudRuntime2RefreshTokenMgr", "刷新token执行 reInitSdk");
            refreshing = true;
            InstallTask2 task = new InstallTask2(2, this);
            TaskScheduler.service.initSdk(currentAppId, currentRefreshToken, task);
        } else {
            LogUtils.file("SudRuntime2RefreshTokenMgr", "reInitSdk error appId:" + currentAppId + " code:" + currentRefreshToken);
            scheduleRefresh(30 * 1000L);
        }
    }

    public synchronized void onTokenExpire() {
        // elapsedRealtime is a monotonic clock, so changes to the wall clock do not affect the
        // one-minute throttle.
        if (SystemClock.elapsedRealtime() - lastExpireTime < 60 * 1000L) {
            LogUtils.file("SudRuntime2RefreshTokenMgr", "onTokenExpire 重新初始化SDK间隔时间过短，忽略");
            return;
        }
        lastExpireTime = SystemClock.elapsedRealtime();
        uiHandler.post(new androidx.constraintlayout.helper.widget.PostedTask(8, this));
    }

    public synchronized void startRefresh() {
        LogUtils.file("SudRuntime2RefreshTokenMgr", "startRefrshToken");
        if (refreshTask != null) {
            // On a restart with an existing task, it runs once now and again five seconds after
            // expireTime if that is still ahead. For example, expireTime 10 s away gives a delay
            // of 15000 ms.
            uiHandler.post(refreshTask);
            long d = (expireTime - SystemClock.elapsedRealtime()) + 5000;
            if (d > 0) {
                uiHandler.postDelayed(refreshTask, d);
            }
        } else {
            loadToken();
            // expireTime is set ten seconds before the interval ends. startRefresh uses it when
            // the task is restarted.
            expireTime = (SystemClock.elapsedRealtime() + refreshIntervalMs) - 10000L;
            refreshTask = new PackageListFailTask(27, this);
            scheduleRefresh(refreshIntervalMs);
        }
    }

    public synchronized void stopRefresh() {
        if (refreshTask != null) {
            LogUtils.file("SudRuntime2RefreshTokenMgr", "停掉了刷新token的任务");
            uiHandler.removeCallbacks(refreshTask);
            refreshTask = null;
        }
    }
}
