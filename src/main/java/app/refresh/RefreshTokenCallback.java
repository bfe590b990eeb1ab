/*
 * Handles a failed token refresh by logging the error code and the retries so far, then counting
 * the failure, clearing the manager's expiry time and rescheduling the refresh after a delay.
 */
package app.refresh;

import app.runtime2.TokenRefreshManager;

import tech.sud.logger.LogUtils;

/**
 * The result of one token refresh request for the manager in value (success is handled by
 * ResultRunnable 0): a failure is counted and the refresh is tried again 30 s later.
 */
public final class RefreshTokenCallback {
    public final TokenRefreshManager value;

    public RefreshTokenCallback(TokenRefreshManager manager) {
        this.value = manager;
    }

    public void onError(int code) {
        TokenRefreshManager manager = value;
        // The count is logged before it is incremented, so the first failure logs retryCount:0.
        LogUtils.file("SudRuntime2RefreshTokenMgr", "refreshToken onError code:" + code + " retryCount:" + manager.retryCount);
        manager.retryCount++;
        // The gate is opened so that the retry is not held back until the next full interval.
        manager.expireTime = 0L;
        // The delay is 30 * 1000 = 30,000 ms, that is 30 seconds.
        manager.scheduleRefresh(30 * 1000L);
    }
}
