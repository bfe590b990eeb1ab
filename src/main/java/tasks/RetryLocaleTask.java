/*
 * Carries the locale, the attempt count and the callback, so that a delayed run can call the
 * locale update again with them. Only kind 4 does anything.
 */
package tasks;

import java.util.Locale;

import app.util.AppUtils;
import locale.LocaleResultCallback;

/**
 * Runnables of delayed retries, picked by kind. Kind 4: tries the locale update once more.
 */
public final class RetryLocaleTask implements Runnable {
    public final Locale locale;
    public final int retryCount;
    public final LocaleResultCallback callback;
    public final int kind;

    public RetryLocaleTask(Locale locale, int retryCount, LocaleResultCallback callback, int kind) {
        this.locale = locale;
        this.retryCount = retryCount;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4:
                // Passes retryCount + 1, so the next call sees one more attempt; whether another
                // retry is scheduled is decided inside updateLocale.
                AppUtils.updateLocale(locale, retryCount + 1, callback);
                return;
            // Other kinds do nothing.
            default:
        }
    }
}
