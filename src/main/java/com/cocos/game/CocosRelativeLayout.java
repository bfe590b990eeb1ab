/*
 * A RelativeLayout that takes focus itself on a touch-down, but only when a focus listener is set
 * and nothing inside it already holds focus. The caller's listener is kept in focusListener, and a
 * CocosLayoutFocusListener built around this layout is what gets registered with the view.
 */
package com.cocos.game;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class CocosRelativeLayout extends RelativeLayout {

    public OnFocusChangeListener focusListener;

    public CocosRelativeLayout(Context context) {
        super(context);
        this.setFocusableInTouchMode(true);
    }

    /**
     * Depth-first search that stops at the first child holding focus; a non-ViewGroup view, or an
     * empty group, gives false.
     */
    public static boolean hasFocusedDescendant(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup)v;
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (parent.getChildAt(i).hasFocus())
                    return true;
                if (hasFocusedDescendant(parent.getChildAt(i)))
                    return true;
            }
        }
        return false;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Skipping the request when a descendant is focused keeps a touch from taking focus
            // away from a focused child.
            if (focusListener != null && !hasFocus() && !hasFocusedDescendant(this)) {
                requestFocus();
            }
        }
        return super.dispatchTouchEvent(event);
    }
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        focusListener = l;
        // This runs even for a null argument, so the wrapper stays installed while focusListener
        // becomes null, which turns off the touch-driven requestFocus.
        super.setOnFocusChangeListener(new CocosLayoutFocusListener(this));
    }
}
