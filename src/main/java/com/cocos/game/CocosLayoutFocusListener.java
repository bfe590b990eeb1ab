/*
 * Passes focus changes on the layout to its focusListener, reporting a loss of focus as focus kept
 * while CocosRelativeLayout.hasFocusedDescendant returns true for the layout; without a listener
 * nothing happens.
 */
package com.cocos.game;

import android.view.View;

public final class CocosLayoutFocusListener implements View.OnFocusChangeListener {
    public final CocosRelativeLayout layout;

    public CocosLayoutFocusListener(CocosRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (layout.focusListener != null) {
            boolean focused = hasFocus;
            if (!focused) {
                focused = CocosRelativeLayout.hasFocusedDescendant(layout);
            }
            layout.focusListener.onFocusChange(layout, focused);
        }
    }
}
