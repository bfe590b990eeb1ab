/*
 * Reacts to font loading for a chip, and kind decides what target must be: kind 0 expects a Chip,
 * while any other kind expects a TextDrawableHelper whose delegate is a ChipDrawable. A mismatch
 * fails with ClassCastException. For the helper, a font result marks the text width stale and asks
 * the drawable to resize and redraw. For the chip, only a retrieved font reapplies the text and
 * requests layout.
 */
package material.chip;

import android.graphics.Typeface;

import com.google.android.material.chip.Chip;

import internal.TextDrawableDelegate;
import internal.TextDrawableHelper;

import resources.TextAppearanceFontCallback;

public final class ChipFontCallback extends TextAppearanceFontCallback {
    public final int kind;
    public final Object target;

    private final void ignoreIndex(int index) {
    }

    public ChipFontCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onFontRetrievalFailed(int reason) {
        // For kind 0, a failed font changes nothing.
        switch (this.kind) {
            case 0:
                break;
            default:
                TextDrawableHelper textDrawableHelper = (TextDrawableHelper) this.target;
                textDrawableHelper.textWidthDirty = true;
                TextDrawableDelegate delegate = (TextDrawableDelegate) textDrawableHelper.delegate.get();
                // When get() returns null, only textWidthDirty is set and the drawable is not
                // notified.
                if (delegate != null) {
                    ChipDrawable chipDrawable = (ChipDrawable) delegate;
                    chipDrawable.onSizeChange();
                    chipDrawable.invalidateSelf();
                    return;
                }
                return;
        }
    }

    @Override
    public final void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
        switch (this.kind) {
            case 0:
                Chip chip = (Chip) this.target;
                ChipDrawable drawable = chip.a;
                // Reapplies drawable.text when the drawable draws text, and otherwise the chip's
                // current text.
                chip.setText(drawable.shouldDrawText ? drawable.text : chip.getText());
                chip.requestLayout();
                chip.invalidate();
                return;
            default:
                // A font resolved synchronously returns here without marking the width dirty or
                // notifying the drawable.
                if (fontResolvedSynchronously) {
                    return;
                }
                TextDrawableHelper textDrawableHelper = (TextDrawableHelper) this.target;
                textDrawableHelper.textWidthDirty = true;
                TextDrawableDelegate delegate = (TextDrawableDelegate) textDrawableHelper.delegate.get();
                if (delegate != null) {
                    ChipDrawable chipDrawable = (ChipDrawable) delegate;
                    chipDrawable.onSizeChange();
                    chipDrawable.invalidateSelf();
                    return;
                }
                return;
        }
    }
}
