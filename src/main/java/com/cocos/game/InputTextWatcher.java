/*
 * Reports every edit of the keyboard input to native code. After each change it sends the full
 * current text, not only the changed span, through the controller reached via owner.owner. The
 * before-change and on-change hooks do nothing.
 */
package com.cocos.game;

import android.text.Editable;
import android.text.TextWatcher;

public final class InputTextWatcher implements TextWatcher {
    public final KeyboardEditText owner;

    public InputTextWatcher(KeyboardEditText owner) {
        this.owner = owner;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        SoftKeyboardController controller = this.owner.owner;
        controller.nativeOnInputChanged(controller.system.getJNIPtr(), s.toString());
    }
}
