/*
 * Finishes background work, with the mode set by the constructor. Mode 0 applies a token-refresh
 * result to TokenRefreshManager and schedules the next refresh. Mode 1 forwards a code and payload
 * to a ProfileInstaller DiagnosticsCallback. Other modes complete a network detection with a final
 * code and message and notify its listener. The mode-0 and default instances built in this package
 * are posted to the UI thread.
 */
package app.core;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.profileinstaller.ProfileInstaller;

import app.runtime2.TokenRefreshManager;

import app.model.ConfigManager;

import app.refresh.RefreshTokenCallback;

import app.detection.DetectionCollector;
import app.detection.DetectionStepHolder;

import java.util.ArrayList;

import tech.sud.gip.core.network.detection.INetworkDetectionListener;
import tech.sud.gip.core.network.detection.NetworkDetectionResult;
import tech.sud.gip.core.network.detection.NetworkDetectionStep;

public final class ResultRunnable implements Runnable {
    public final int mode;
    public final int code;
    public final Object first;
    public final Object second;

    /**
     * Mode 0 constructor: the callback goes to first and the token data to second; the message is
     * not stored.
     */
    public ResultRunnable(int code, RefreshTokenCallback holder, ConfigManager data, String message) {
        this.mode = 0;
        this.code = code;
        this.first = holder;
        this.second = data;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                RefreshTokenCallback holder = (RefreshTokenCallback) this.first;
                ConfigManager data = (ConfigManager) this.second;
                int code = this.code;
                if (code == 0) {
                    holder.getClass();
                    TokenRefreshManager manager = holder.value;
                    // With null data the manager keeps its current values and interval, but the
                    // refresh is still rescheduled.
                    if (data != null) {

                        // Empty strings never overwrite the stored values.
                        if (!TextUtils.isEmpty((String) data.first)) {
                            manager.appId = (String) data.first;
                        }

                        if (!TextUtils.isEmpty((String) data.second)) {
                            manager.refreshToken = (String) data.second;
                        }

                        int expiresIn = data.value;
                        manager.getClass();
                        // Half the expiry, in milliseconds, with a floor of 60 seconds: 7200 gives
                        // 3,600,000 ms, 7201 also gives 3,600,000 through integer division, and
                        // 100 gives 50,000, which is raised to 60,000.
                        long refresh = (long) (expiresIn / 2) * 1000L;
                        if (refresh > 60000L) {
                            manager.refreshIntervalMs = refresh;
                        } else {
                            manager.refreshIntervalMs = 60000L;
                        }

                    }

                    long delay = manager.refreshIntervalMs;
                    // expireTime uses the elapsedRealtime clock, so wall-clock changes do not move
                    // it, and it falls 10 seconds before the full interval ends.
                    manager.expireTime = SystemClock.elapsedRealtime() + delay - 10000L;
                    manager.scheduleRefresh(manager.refreshIntervalMs);
                    // A successful refresh resets the retry counter.
                    manager.retryCount = 0;
                    return;
                }

                // A failure passes only the code to onError; the manager's stored tokens stay as
                // they were.
                holder.onError(code);
                return;
            case 1:
                // profileinstaller's DeviceProfileWriter result, through its public callback.
                ProfileInstaller.DiagnosticsCallback target = (ProfileInstaller.DiagnosticsCallback) this.first;
                target.onResultReceived(this.code, this.second);
                return;
            default:

                DetectionCollector collector = (DetectionCollector) this.first;
                String message = (String) this.second;
                collector.getClass();
                NetworkDetectionResult result = new NetworkDetectionResult();
                result.code = this.code;
                result.msg = message;
                // Steps are deep-copied, so the result is a snapshot that later changes to the
                // live steps do not affect.
                ArrayList<NetworkDetectionStep> stepList = new ArrayList<>();
                ArrayList steps = collector.steps;
                int size = steps.size();
                int i = 0;
                while (i < size) {
                    DetectionStepHolder stepHolder = (DetectionStepHolder) steps.get(i);
                    i++;
                    NetworkDetectionStep step = stepHolder.step.deepCopy();
                    stepList.add(step);
                }

                result.stepList = stepList;
                INetworkDetectionListener listener = collector.listener;
                // The listener is optional; collector.dispatch runs whether or not one is set.
                if (listener != null) {
                    listener.onCompleted(result);
                }

                collector.dispatch(result);
                // Both references are cleared after dispatching, so the collector no longer holds
                // them once this result is reported.
                collector.callback = null;
                collector.listener = null;
                return;
        }
    }

    /**
     * General constructor used for modes 1 and 2; BackgroundTask passes the collector, code and
     * message with mode 2.
     */
    public ResultRunnable(Object first, int code, Object second, int mode) {
        this.mode = mode;
        this.first = first;
        this.code = code;
        this.second = second;
    }
}
