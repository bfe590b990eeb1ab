/*
 * An EditText that draws its own underline and reports its text to native code when dismissed. It
 * keeps a global-layout listener registered only while it is attached. It reaches its
 * SoftKeyboardController owner for the container, the window and the JNI pointer. Its activeState
 * is 0 while shown and -1 after dismissal.
 */
package com.cocos.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public final class KeyboardEditText extends EditText {

    public final KeyboardLayoutListener layoutListener;
    public final Paint underlinePaint;
    public final SoftKeyboardController owner;
    public boolean keepOpenOnConfirm = false;
    /**
     * Set to 0 by showInput and back to -1 by dismiss.
     */
    public int activeState = -1;
    public int lastContainerY = Integer.MAX_VALUE;
    public final InputTextWatcher textWatcher;
    public int stableLayoutCount = 0;

    public KeyboardEditText(SoftKeyboardController $this, Context context) {
        super(context);
        layoutListener = new KeyboardLayoutListener(this);
        setBackground(null);
        owner = $this;
        underlinePaint = new Paint();
        underlinePaint.setStrokeWidth(2f);
        underlinePaint.setStyle(Paint.Style.FILL);
        underlinePaint.setColor(SoftKeyboardController.COLOR_BUTTON);
        textWatcher = new InputTextWatcher(this);
    }

    /**
     * Detaches the editor-action listener and text watcher that showInput adds on each show, so
     * the next show does not stack duplicates. It then hides the container and passes the owner's
     * input text to nativeOnComplete.
     */
    public void dismiss() {
        setOnEditorActionListener(null);
        removeTextChangedListener(textWatcher);
        activeState = -1;
        owner.container.setVisibility(View.INVISIBLE);
        owner.nativeOnComplete(owner.system.getJNIPtr(), owner.inputView.getText().toString());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and removed on detach, so the listener only runs while the view is
        // in a window.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int padding = this.getPaddingBottom();
        // Adding scrollX keeps the line under the visible part while the text scrolls
        // horizontally.
        float x1 = this.getScrollX();
        // The line sits 2px above the middle of the bottom padding; for example, height 100 and
        // bottom padding 20 give y = 100 - 10 - 2 = 88.
        float y1 = this.getHeight() - (float) padding / 2 - 2f;
        float x2 = this.getScrollX() + this.getWidth();
        float y2 = this.getHeight() - (float) padding / 2 - 2f;
        canvas.drawLine(x1, y1, x2, y2, underlinePaint);
        super.onDraw(canvas);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back is caught before the IME consumes it, so the box is dismissed and the keyboard
        // hidden. The event still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (owner.inputView != null) {
                owner.inputView.dismiss();
            }

            owner.hideKeyboard();
        }

        return super.onKeyPreIme(keyCode, event);
    }
}
