/*
 * Picks the reaction to each outcome by id. Any id other than 0 is treated as the token refresh,
 * and owner is cast to TokenRefreshManager. Both outcomes clear the refreshing flag first. Success
 * loads the token again and waits the manager's normal interval before the next refresh; failure
 * retries after a fixed 30 seconds.
 */
package core;

import app.runtime2.TokenRefreshManager;

import java.util.ArrayList;

import tech.sud.logger.LogUtils;

/**
 * A listener of the SDK's runtime init, by id. 0: the batch of listeners waiting on one init
 * request (owner is the RuntimeHttpService, listeners the waiting InstallTask2s), which is told
 * nothing itself. 2: the token
 * refresh's re-init (owner is the TokenRefreshManager): either way the refresh is no longer in
 * flight, and the next refresh is scheduled.
 */
public final class InstallTask2 {
    public final int id;
    public final Object owner;
    public ArrayList<InstallTask2> listeners;

    public InstallTask2(int id, Object owner) {
        this.id = id;
        this.owner = owner;
    }

    public void onSuccess() {
        switch (id) {
            case 0:
                return;
            default: {
                TokenRefreshManager manager = (TokenRefreshManager) owner;
                LogUtils.file("SudRuntime2RefreshTokenMgr", "reInitSdk onSuccess");
                manager.refreshing = false;
                manager.loadToken();
                // The regular interval applies only after success; failure uses the shorter fixed
                // delay below.
                manager.scheduleRefresh(manager.refreshIntervalMs);
                return;
            }
        }
    }

    public void onFailure(int code, String msg) {
        switch (id) {
            case 0:
                return;
            default: {
                TokenRefreshManager manager = (TokenRefreshManager) owner;
                LogUtils.file("SudRuntime2RefreshTokenMgr", "reInitSdk onFailure code:" + code + " msg:" + msg);
                manager.refreshing = false;
                // 30 * 1000L is 30,000 ms; the long literal keeps the product a long.
                manager.scheduleRefresh(30 * 1000L);
                return;
            }
        }
    }
}
