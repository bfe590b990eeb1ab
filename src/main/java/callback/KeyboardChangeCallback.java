/*
 * Keeps content clear of the soft keyboard by changing only its bottom padding whenever the
 * keyboard changes.
 */
package callback;

import android.view.View;

import com.blankj.utilcode.util.KeyboardUtils;

/**
 * Soft-input listener (kind 6: the feedback screen). While the keyboard is open (at least
 * minHeight pixels high) the content view gets the keyboard height as bottom padding, so its
 * fields stay above the keyboard; when it closes the padding goes back to zero.
 */
public final class KeyboardChangeCallback implements KeyboardUtils.OnSoftInputChangedListener {
    public final int minHeight;
    public final int kind;
    public final View content;

    public KeyboardChangeCallback(int minHeight, int kind, View content) {
        this.minHeight = minHeight;
        this.kind = kind;
        this.content = content;
    }

    @Override
    public final void onSoftInputChanged(int height) {
        // With no content view, the change is ignored.
        if (content == null) {
            return;
        }
        // Heights below minHeight count as closed: with minHeight 200, a height of 150 gives
        // padding 0 and 800 gives 800.
        int bottom = height >= minHeight ? height : 0;
        // Left, top and right padding are kept as they are.
        content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), content.getPaddingRight(), bottom);
    }
}
