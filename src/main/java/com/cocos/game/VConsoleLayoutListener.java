/*
 * Re-fits the console content after each global layout pass, but only while the console is
 * visible; a hidden console is left untouched.
 */
package com.cocos.game;

import android.view.ViewTreeObserver;

public final class VConsoleLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final VConsoleView view;

    public VConsoleLayoutListener(VConsoleView vConsoleView) {
        this.view = vConsoleView;
    }

    @Override
    public final void onGlobalLayout() {
        if (!this.view.visible) {
            return;
        }
        this.view._resizeContent();
    }
}
