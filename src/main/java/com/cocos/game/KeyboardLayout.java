/*
 * Full-area layout owned by the soft-keyboard controller that closes input when a finger lifts
 * anywhere on it.
 */
package com.cocos.game;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public final class KeyboardLayout extends RelativeLayout {
    public final SoftKeyboardController owner;

    public KeyboardLayout(SoftKeyboardController owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // A lift dismisses input and returns false. Every other action returns true, so the
            // layout keeps receiving the gesture until the lift arrives.
            case MotionEvent.ACTION_UP: // click blank, dismiss input sub-view
            case MotionEvent.ACTION_POINTER_UP:
                if (this.owner.inputView != null) {
                    this.owner.inputView.dismiss();
                }

                this.owner.hideKeyboard();
                return false;
            default:
                return true;
        }
    }
}
