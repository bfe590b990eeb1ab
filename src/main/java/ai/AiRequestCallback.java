/*
 * Routes one AI request's results to whichever listener type the weak reference holds, always by
 * posting them to the UI thread.
 */
package ai;

import java.lang.ref.WeakReference;

import app.util.AppUtils;
import tech.sud.gip.base.ThreadUtils;

/**
 * Carries one AI request's id and event to its caller's listener, which is held weakly: results
 * for a listener that is gone are dropped. The listener is an {@link AiResultListener} (streamed
 * request) or an {@link AiCallback} (plain request); either way the result reaches it on the main
 * thread.
 */
public final class AiRequestCallback {
    public final WeakReference<?> listenerRef;
    public final String requestId;
    public final String event;

    public AiRequestCallback(WeakReference<?> listenerRef, String requestId, String event) {
        this.listenerRef = listenerRef;
        this.requestId = requestId;
        this.event = event;
    }

    /** A reply body or one streamed line. */
    public void onSuccess(String data) {
        ThreadUtils.postUITask(() -> {
            // The reference is read inside the posted task, so a listener collected between the
            // post and the run is skipped. A null or unrelated object matches neither branch, and
            // the result is dropped.
            Object listener = listenerRef.get();
            if (listener instanceof AiResultListener) {
                ((AiResultListener) listener).onResult(data);
            } else if (listener instanceof AiCallback) {
                ((AiCallback) listener).onSuccess(data);
            }
        });
    }

    /** An error: a result listener gets it as result JSON with this request's id. */
    public void onFailure(int retCode, String retMsg) {
        ThreadUtils.postUITask(() -> {
            Object listener = listenerRef.get();
            // A result listener only takes JSON, so the failure is wrapped with requestId, the
            // code and the message. A plain callback gets the code and message as they are.
            if (listener instanceof AiResultListener) {
                ((AiResultListener) listener).onResult(AppUtils.buildResultJson(retCode, requestId, retMsg));
            } else if (listener instanceof AiCallback) {
                ((AiCallback) listener).onFailure(retCode, retMsg);
            }
        });
    }
}
