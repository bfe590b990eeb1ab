/*
 * Runnable wrapper so that one stream event can be posted to another thread. Every kind other than
 * 0, not just 1, is delivered as an error.
 */
package app.sse;

import app.http.AiSseCallback;

/** Hands one line (kind 0) or an error (kind 1) to the callback. */
public final class AiSseEvent implements Runnable {
    public final AiSseCallback callback;
    public final String text;
    public final int kind;

    public AiSseEvent(AiSseCallback callback, String text, int kind) {
        this.callback = callback;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public void run() {
        // text goes to onLine or onError unchanged, whichever branch is taken.
        if (kind == 0) {
            callback.onLine(text);
        } else {
            callback.onError(text);
        }
    }
}
