/*
 * Watches the keyboard container's screen Y across global layouts to detect when the input area
 * has appeared or gone away. A reading is acted on only after it has repeated on two more layout
 * passes, which the listener forces with requestLayout. A nonzero Y moves activeState from 0 to 1;
 * a zero Y while the state is 1 moves it to -1, makes the container INVISIBLE and sends the final
 * text to native code.
 */
package com.cocos.game;

import android.view.ViewTreeObserver;

public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final KeyboardEditText owner;

    public KeyboardLayoutListener(KeyboardEditText owner) {
        this.owner = owner;
    }

    // Acts only after the container's screen position has stayed the same over repeated layouts
    @Override
    public final void onGlobalLayout() {
        int[] location = new int[2];
        this.owner.owner.container.getLocationOnScreen(location);
        // Integer.MAX_VALUE forces a fresh reading.
        if (location[1] == this.owner.lastContainerY) {
            // For example, with readings 800, 800, 800, the first stores the Y, the second raises
            // the count to 1, and the third decides.
            if (this.owner.stableLayoutCount == 1) {
                // A state of -1 is left unchanged by both branches.
                if (location[1] != 0) {
                    if (this.owner.activeState == 0) {
                        this.owner.activeState = 1;
                    }
                } else if (this.owner.activeState == 1) { // emit dismiss event
                    this.owner.activeState = -1;
                    this.owner.owner.container.setVisibility(4);
                    this.owner.owner.nativeOnComplete(this.owner.owner.system.getJNIPtr(), this.owner.owner.inputView.getText().toString());
                }

                this.owner.stableLayoutCount = 0;
                this.owner.lastContainerY = Integer.MAX_VALUE;
            } else {
                this.owner.stableLayoutCount += 1;
                this.owner.owner.container.requestLayout();
            }
        } else {
            this.owner.lastContainerY = location[1];
            this.owner.stableLayoutCount = 0;
            this.owner.owner.container.requestLayout();
        }

    }
}
