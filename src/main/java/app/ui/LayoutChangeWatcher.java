package app.ui;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

import global.sud.hellopink.GameActivity;

/**
 * Tracks the soft keyboard from global layout passes; when it closes the screen set-up is applied again.
 */
public final class LayoutChangeWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public final GameActivity activity;

    public boolean keyboardShown;

    public LayoutChangeWatcher(GameActivity activity) {
        this.activity = activity;
        this.keyboardShown = false;
    }

    @Override
    public final void onGlobalLayout() {
        Rect r = new Rect();
        activity.frameLayoutContainer.getWindowVisibleDisplayFrame(r);
        // For example, with a root of 2400, a visible height of 1500 and screenHeight 2400, 900 >
        // 600, so the keyboard counts as shown.
        int current = r.bottom - r.top;
        int rootHeight = activity.frameLayoutContainer.getRootView().getHeight();
        // The keyboard counts as open when it hides more than a quarter of the screen height
        if (rootHeight - current > activity.screenH / 4) {
            if (!keyboardShown) {
                keyboardShown = true;
            }
        } else {
            // Acts only on the shown-to-hidden transition, so onKeyboardHidden fires once per
            // close rather than on every layout pass.
            if (keyboardShown) {
                keyboardShown = false;
                activity.resultHandler.handle();
            }
        }
    }
}
