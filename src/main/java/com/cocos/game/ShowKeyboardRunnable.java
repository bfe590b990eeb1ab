package com.cocos.game;

/**
 * Carries showInput arguments so the call can be posted to another thread.
 */
public final class ShowKeyboardRunnable implements Runnable {
    public final SoftKeyboardController owner;
    public final String title;
    public final String hint;
    public final String text;
    public final int maxLength;
    public final boolean multiline;
    public final boolean password;

    public ShowKeyboardRunnable(SoftKeyboardController owner, String title, String hint, String text, int maxLength, boolean multiline, boolean password) {
        this.owner = owner;
        this.title = title;
        this.hint = hint;
        this.text = text;
        this.maxLength = maxLength;
        this.multiline = multiline;
        this.password = password;
    }

    @Override
    public final void run() {
        // maxLength, multiline and password are handled inside showInput.
        SoftKeyboardController.showInput(this.owner, this.title, this.hint, this.text, this.maxLength, this.multiline, this.password);
    }
}
