/*
 * Applies a tint list, and optionally a tint mode, to a drawable through DrawableCompat, and
 * returns the drawable callers should use from then on.
 */
package app.tint;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.graphics.drawable.DrawableCompat;

public abstract class TintHelper {

    public static Drawable applyTint(Drawable drawable, ColorStateList tint, PorterDuff.Mode mode) {
        boolean hasNpeBug = Build.VERSION.SDK_INT < 23; // Build.VERSION_CODES.M
        // A null drawable returns null before any tint or mode is looked at.
        if (drawable == null) return null;

        if (tint != null) {
            // wrap may return a different object, and mutate gives it its own state so the tint
            // does not spread to other drawables sharing it; callers must use the return value.
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTintList(drawable, tint);

            if (mode != null) {
                DrawableCompat.setTintMode(drawable, mode);
            }
        } else {
            // With no tint, the drawable is only mutated below API 23 and otherwise returned
            // unchanged.
            if (hasNpeBug) {
                drawable.mutate();
            }
        }

        return drawable;
    }

}
