/*
 * Wraps a drawable but reports a fixed intrinsic width and height chosen at construction. Drawing
 * and other calls go through DrawableWrapper to the wrapped drawable.
 */
package app.tint;

import android.graphics.drawable.Drawable;

import androidx.appcompat.graphics.drawable.DrawableWrapper;

public final class SizedDrawable extends DrawableWrapper {
    public final int intrinsicWidth;
    public final int intrinsicHeight;

    public SizedDrawable(Drawable wrapped, int intrinsicWidth, int intrinsicHeight) {
        super(wrapped);
        this.intrinsicWidth = intrinsicWidth;
        this.intrinsicHeight = intrinsicHeight;
    }

    /**
     * Views that size themselves from intrinsic dimensions see these values, not the wrapped
     * drawable's own size.
     */
    @Override
    public final int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public final int getIntrinsicWidth() {
        return intrinsicWidth;
    }
}
