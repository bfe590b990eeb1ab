/*
 * A null listener is allowed and drops the outcome, so callers that do not need the result may
 * pass null.
 */
package locale;

import language.LanguageListener;

/**
 * Ends a locale update: passes its outcome on to the caller's listener, if there is one.
 */
public final class LocaleResultCallback {
    public final LanguageListener listener;

    public LocaleResultCallback(LanguageListener listener) {
        this.listener = listener;
    }

    public void onResult(boolean changed) {
        if (listener != null) {
            listener.onResult(changed);
        }
    }
}
