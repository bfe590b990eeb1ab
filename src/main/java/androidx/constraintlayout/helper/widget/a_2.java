package androidx.constraintlayout.helper.widget;

import global.sud.hellopink.ScanActivity;

/**
 * Runnable posted by the scan screen on its camera surface (kind 5): once the surface is laid out,
 * the full-screen flags are applied again.
 */
public final class a_2 implements Runnable {
    public final int kind;
    public final Object target;

    public a_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        ((ScanActivity) target).setFullScreen();
    }
}
