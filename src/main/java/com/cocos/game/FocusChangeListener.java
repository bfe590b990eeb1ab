/*
 * Calls the owning keyboard controller's _hide whenever the watched view loses focus; gaining
 * focus does nothing.
 */
package com.cocos.game;

import android.view.View;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final SoftKeyboardController owner;

    public FocusChangeListener(SoftKeyboardController owner) {
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            this.owner._hide();
        }

    }
}
