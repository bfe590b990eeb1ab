/*
 * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 10 dp at density 2.75
 * is 27.5, and adding 0.5 gives 28.
 */
package app.io;

import android.content.Context;

/**
 * Converts dp to pixels with the display density of the context.
 */
public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dpToPx(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
