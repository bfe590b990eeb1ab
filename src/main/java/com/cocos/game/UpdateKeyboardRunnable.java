/*
 * When run, replaces the text of the owner's input view. If that view is null, it logs an error to
 * both the runtime log and logcat and changes nothing.
 */
package com.cocos.game;

import android.util.Log;

public final class UpdateKeyboardRunnable implements Runnable {
    public final SoftKeyboardController owner;
    public final String text;

    public UpdateKeyboardRunnable(SoftKeyboardController owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public final void run() {
        if (this.owner.inputView == null) {
            CocosRuntimeLogJNI.Log(5, "rt_keyboard_java", "updateKeyboard failed, call showKeyboard firstly!");
            Log.e("rt_keyboard_java", "updateKeyboard failed, call showKeyboard firstly!");
        } else {
            this.owner.inputView.setText(this.text);
        }

    }
}
