/*
 * Retries a failed request to one URL through its Header, up to a limit fixed at construction from
 * the environment type: the length of the retry table for env 4, 3 or 2, else the default table.
 * Success clears the Header's retryCallback; final failure reports the code and message through
 * notifyFail and then clears it.
 */
package app.core;

import app.config.ConfigProvider;

import app.net.events.CompositeEventListener;
import app.net.events.ResultCallback;

public final class RetryingCallback extends ResultCallback {
    public final Header owner;
    public final String url;
    public final CompositeEventListener callback;
    public int attempt;
    public final int maxAttempts;

    public RetryingCallback(Header owner, String url, CompositeEventListener callback) {
        this.owner = owner;
        this.url = url;
        this.callback = callback;
        this.attempt = 1;
        final int env = ConfigProvider.envType;
        this.maxAttempts = env == 4
                ? Header.retriesForEnv4.length
                : env == 3
                    ? Header.retriesForEnv3.length
                    : env == 2
                        ? Header.retriesForEnv2.length
                        : Header.defaultRetries.length;
    }

    @Override
    public final void onSuccess() {
        owner.retryCallback = null;
    }

    @Override
    public final void onFailure(int code, String msg) {
        // attempt starts at 1, so with a 3-entry table failures retry at attempts 2 and 3 and the
        // third failure is reported; a zero-length table never retries.
        if (maxAttempts > 0 && attempt < maxAttempts) {
            attempt++;
            owner.retry(url, attempt, owner.retryCallback, callback);
            return;
        }
        owner.notifyFail(code, msg);
        owner.retryCallback = null;
    }
}
