/*
 * Static helpers that turn theme attributes into colour ints and blend a translucent colour over a
 * background.
 */
package app.ui.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import app.typography.ThemeAttrs;

public abstract class ThemeColors {
    public static int resolveAttrColor(Context context, int attr, int defaultColor) {
        TypedValue value = ThemeAttrs.resolveThemeAttr(attr, context);
        if (value != null) {
            int res = value.resourceId;
            // A nonzero resourceId means the attribute points at a colour resource, which is
            // loaded; otherwise the colour comes from the value's data field.
            return res != 0 ? ContextCompat.getColor(context, res) : value.data;
        } else {
            return defaultColor;
        }
    }

    public static int resolveViewColor(View view, int attr) {
        Context context = view.getContext();
        TypedValue value = ThemeAttrs.requireThemeAttr(view.getContext(), view.getClass().getCanonicalName(), attr);
        int resourceId = value.resourceId;
        return resourceId != 0 ? ContextCompat.getColor(context, resourceId) : value.data;
    }

    public static int withAlpha(int backgroundColor, float alpha, int color) {
        // The colour's own alpha is scaled, e.g. alpha 255 with 0.5 rounds to 128, and that colour
        // is then composited over backgroundColor to give the blended result.
        int alphaMix = Math.round(Color.alpha(color) * alpha);
        int overlay = ColorUtils.setAlphaComponent(color, alphaMix);
        return ColorUtils.compositeColors(overlay, backgroundColor);
    }
}
