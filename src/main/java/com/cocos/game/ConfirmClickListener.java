/*
 * Handles a click on the confirm control: it sends the input view's current text to native code,
 * then, unless keepOpenOnConfirm is set, dismisses the input view and hides the keyboard.
 */
package com.cocos.game;

import android.view.View;

public final class ConfirmClickListener implements View.OnClickListener {
    public final SoftKeyboardController owner;

    public ConfirmClickListener(SoftKeyboardController owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        this.owner.nativeOnConfirm(this.owner.system.getJNIPtr(), this.owner.inputView.getText().toString());
        if (!this.owner.keepOpenOnConfirm) {
            if (this.owner.inputView != null) {
                this.owner.inputView.dismiss();
            }

            this.owner.hideKeyboard();
        }

    }
}
