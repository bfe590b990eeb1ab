/*
 * Measures how much of the window's decor view is hidden below the visible frame, and reports only
 * the part above a baseline: any gap no larger than the status bar plus navigation bar heights
 * counts as the closed-keyboard baseline.
 */
package util;

import android.graphics.Rect;
import android.view.View;
import android.view.Window;

import com.blankj.utilcode.util.BarUtils;

/**
 * Screen measures for the keyboard listener.
 */
public final class ScreenUtils {
    /**
     * Last gap seen with the keyboard closed; it is subtracted from later gaps so the bars are not
     * counted as keyboard.
     */
    private static int decorViewDelta;

    /**
     * The height of the window's decor view that is not visible (the soft keyboard), beyond the
     * status and navigation bars; 0 when the keyboard is closed.
     */
    public static int getInvisibleHeight(Window window) {
        View decorView = window.getDecorView();
        Rect outRect = new Rect();
        decorView.getWindowVisibleDisplayFrame(outRect);
        int delta = Math.abs(decorView.getBottom() - outRect.bottom);
        if (delta <= BarUtils.getNavBarHeight() + BarUtils.getStatusBarHeight()) {
            decorViewDelta = delta;
            return 0;
        }
        // With a stored baseline of 48 and a gap of 848, the result is 848 − 48 = 800.
        return delta - decorViewDelta;
    }
}
