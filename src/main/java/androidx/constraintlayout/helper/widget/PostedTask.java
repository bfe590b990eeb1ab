/*
 * Runs one deferred action, chosen by kind, against target, so one Runnable type serves several
 * posting sites.
 */
package androidx.constraintlayout.helper.widget;

import app.http.AiSseCallback;

import global.sud.hellopink.ScanActivity;

/**
 * An R8 lambda holder placed under a constraintlayout name (not constraintlayout code). Kind 2: tells the
 * event-stream callback that the stream ended. Kind 5: posted by the scan screen on its camera
 * surface; once the surface is laid out, the full-screen flags are applied again. Kind 8: the SDK
 * token expired, so the token refresh initializes the SDK again.
 */
public final class PostedTask implements Runnable {
    public final int kind;
    public final Object target;

    public PostedTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        // target must be of the class its kind casts to, or run throws ClassCastException. Any
        // other kind does nothing.
        switch (kind) {
            case 2:
                ((AiSseCallback) target).onComplete();
                break;
            case 5:
                ((ScanActivity) target).setFullScreen();
                break;
            case 8:
                ((app.runtime2.TokenRefreshManager) target).reInitSdk();
                break;
            default:
                break;
        }
    }
}
