/*
 * Runs on every layout pass of the window. It measures the hidden height and forwards only
 * changes, keeping the last value in a one-element array shared with whoever created the listener.
 */
package util;

import android.view.ViewTreeObserver;
import android.view.Window;

import com.blankj.utilcode.util.KeyboardUtils;

/**
 * Global-layout listener of a window's content (as blankj KeyboardUtils registers it): when the
 * part of the window the keyboard hides changes, the new height goes to the listener.
 */
public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final Window window;
    /**
     * An array rather than an int, so the creator and this listener read and update one shared
     * value.
     */
    public final int[] lastHeight;
    public final KeyboardUtils.OnSoftInputChangedListener listener;

    public KeyboardLayoutListener(Window window, int[] lastHeight, KeyboardUtils.OnSoftInputChangedListener listener) {
        this.window = window;
        this.lastHeight = lastHeight;
        this.listener = listener;
    }

    @Override
    public final void onGlobalLayout() {
        int height = ScreenUtils.getInvisibleHeight(window);
        if (lastHeight[0] != height) {
            listener.onSoftInputChanged(height);
            // Stored after the callback, so a listener that throws leaves the old value in place
            // and is told again on the next layout.
            lastHeight[0] = height;
        }
    }
}
