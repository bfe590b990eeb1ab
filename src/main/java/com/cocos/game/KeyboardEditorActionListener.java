/*
 * Handles the IME action key: unless keepOpenOnConfirm is set, it dismisses the input box.
 * Returning false leaves the default action handling in place.
 */
package com.cocos.game;

import android.view.KeyEvent;
import android.widget.TextView;

public final class KeyboardEditorActionListener implements TextView.OnEditorActionListener {

    public final KeyboardEditText editText;

    public KeyboardEditorActionListener(KeyboardEditText editText) {
        this.editText = editText;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (!editText.keepOpenOnConfirm) {
            editText.dismiss();
        }

        return false;
    }
}
