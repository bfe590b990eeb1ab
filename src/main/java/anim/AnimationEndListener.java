/*
 * Resets the main screen's game list and top bar when their collapse animation ends, by casting
 * target to MainActivity and writing its views directly.
 */
package anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.view.View;

import global.sud.hellopink.MainActivity;
import global.sud.hellopink.R;

/**
 * End of an animation (kind 2: the game list has faded out and slid up on the main screen). The
 * list is hidden and put back where the next pull starts (at its place, scaled to 0.7), and the top
 * bar gets its collapsed look again.
 */
public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object target;

    public AnimationEndListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        MainActivity mainActivity = (MainActivity) target;
        // The view's animator keeps its listener for the next animate(): this one ends here.
        mainActivity.gameListContainer.animate().setListener(null);
        // INVISIBLE hides the list but keeps its layout space. The translation is zeroed so the
        // next animation starts from the resting position, not from where the slide left it.
        mainActivity.gameListContainer.setVisibility(View.INVISIBLE);
        mainActivity.gameListContainer.setTranslationY(0f);
        // The scale is set on the inner container, so the next open can grow it back from 0.7 to
        // full size.
        mainActivity.gameListContainerEx.setScaleX(0.7f);
        mainActivity.gameListContainerEx.setScaleY(0.7f);
        mainActivity.bottomViewOfTopBar.setVisibility(View.GONE);
        mainActivity.btnScan.setBackgroundResource(R.mipmap.icon_scan);
        mainActivity.topTitle.setTextColor(Color.parseColor("#303133"));
        // Resource id 0 clears the background instead of setting one.
        mainActivity.topBarBg.setBackgroundResource(0);
    }
}
