/*
 * Captures the parameters for showing the soft-keyboard input and passes them unchanged to
 * SoftKeyboardController.showInput when run.
 */
package com.cocos.game;

public final class ShowKeyboardRunnable implements Runnable {
    public final SoftKeyboardController owner;
    public final String text;
    public final String confirmType;
    public final String inputType;
    public final int maxLength;
    /**
     * ConfirmClickListener reads a field of the same name on the controller to decide whether
     * confirming also dismisses the input and hides the keyboard.
     */
    public final boolean keepOpenOnConfirm;
    /**
     * Passed to showInput in the same position as captured, after keepOpenOnConfirm.
     */
    public final boolean autoHide;

    public ShowKeyboardRunnable(SoftKeyboardController owner, String text, String confirmType, String inputType, int maxLength, boolean keepOpenOnConfirm, boolean autoHide) {
        this.owner = owner;
        this.text = text;
        this.confirmType = confirmType;
        this.inputType = inputType;
        this.maxLength = maxLength;
        this.keepOpenOnConfirm = keepOpenOnConfirm;
        this.autoHide = autoHide;
    }

    @Override
    public final void run() {
        // maxLength, keepOpenOnConfirm and autoHide are handled inside showInput.
        SoftKeyboardController.showInput(this.owner, this.text, this.confirmType, this.inputType, this.maxLength, this.keepOpenOnConfirm, this.autoHide);
    }
}
