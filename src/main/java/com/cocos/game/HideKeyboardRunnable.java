/*
 * Dismisses the owner's input view if there is one, then always calls hideKeyboard; KeyboardLayout
 * and ConfirmClickListener run the same two steps.
 */
package com.cocos.game;

public final class HideKeyboardRunnable implements Runnable {
    public final SoftKeyboardController owner;

    public HideKeyboardRunnable(SoftKeyboardController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.inputView != null) {
            this.owner.inputView.dismiss();
        }

        this.owner.hideKeyboard();
    }
}
