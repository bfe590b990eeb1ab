package androidx.constraintlayout.helper.widget;

import app.http.AiSseCallback;

/**
 * An R8 lambda holder placed under a constraintlayout name (not constraintlayout code). Kind 2: tells the
 * event-stream callback that the stream ended.
 */
public final class a_2 implements Runnable {
    public final int kind;
    public final Object target;

    public a_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                ((AiSseCallback) target).onComplete();
                break;
            default:
                break;
        }
    }
}
