/*
 * Restores the status bar's look after the sheet-opening animation, reaching the activity through
 * the SheetTouchListener held as target.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import app.ui.SheetTouchListener;

/**
 * End of an animation (kind 1: the main content has slid down and the game list is open). Over the
 * list the status bar shows light icons (the light-status-bar flag is dropped).
 */
public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object target;

    public AnimatorEndListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        SheetTouchListener listener = (SheetTouchListener) target;
        // The view's animator keeps its listener for the next animate(): this one ends here.
        listener.mainActivity.mainContentContainer.animate().setListener(null);
        // setSystemUiVisibility replaces every flag at once. Leaving out the light-status-bar flag
        // therefore clears it, while the stable and fullscreen layout flags keep content laid out
        // behind the status bar.
        listener.mainActivity.getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
