/*
 * Builds a vertical white panel with equal padding on every side, converted from
 * density-independent units.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

/**
 * The panel of a modal or action sheet (toast.ToastWindow): its rows stacked top to bottom on a
 * white background.
 */
public final class PopupView extends LinearLayout {
    public PopupView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // This is 16 dp in pixels, truncated: density 2.0 gives 32 px and density 1.5 gives 24 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }
}
