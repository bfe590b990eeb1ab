/*
 * Mirrors the right-edge geometry for a sheet anchored on the left: positions are negative while
 * the sheet is hidden and grow toward 0 as it opens. All results come from the public width
 * fields, which the caller must set first. getEdgePosition returns 1 here, where the right-edge
 * style returns 0.
 */
package shape;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.util.AppUtils;

/**
 * The side-sheet behavior for a sheet on the left edge: positions are the sheet's right edge,
 * from hidden (minus the sheet's width) to expanded (0).
 */
public class SecondaryStyle extends AppUtils {
    public int parentWidth;
    public int childWidth;
    public int innerMargin;
    public float significantVelocityThreshold = 500f;
    public float hideFriction = 0.1f;

    @Override
    public void updateMarginParams(ViewGroup.MarginLayoutParams params, int start, int end) {
        // Only non-negative ends set the margin. End 0 gives leftMargin 0, while a negative end
        // leaves the margin unchanged.
        if (end >= 0) {
            params.leftMargin = end;
        }
    }

    @Override
    public void buildCornerPath(OutlinePath path, float start, float end) {
        path.lineTo(start, end);
    }

    @Override
    public int getStartPosition() {
        // Example: a 600 wide sheet with margin 16 hides at -616.
        return -childWidth - innerMargin;
    }

    @Override
    public int getEndPosition() {
        return 0;
    }

    @Override
    public int getMinPosition() {
        return getStartPosition();
    }

    @Override
    public int getMaxPosition() {
        return getEndPosition();
    }

    @Override
    public int getViewPosition(View view) {
        return view.getRight() + innerMargin;
    }

    @Override
    public int getParentPosition(CoordinatorLayout parent) {
        return parent.getLeft();
    }

    @Override
    public int getEdgePosition() {
        return 1;
    }

    @Override
    public boolean isMovingOutward(float velocity) {
        return velocity > 0;
    }

    @Override
    public boolean isNearEdge(View view) {
        // Compares the right edge with the midpoint of the travel. With start -600 and end 0 the
        // threshold is 300, so a right edge below it counts as near.
        return view.getRight() < (getEndPosition() - getStartPosition()) / 2;
    }

    @Override
    public boolean isSwipeSignificant(float velocityX, float velocityY) {
        // Horizontal speed must dominate the vertical speed and exceed the threshold, which is 500
        // by default.
        return Math.abs(velocityX) > Math.abs(velocityY) && Math.abs(velocityX) > significantVelocityThreshold;
    }

    @Override
    public int getMargin(ViewGroup.MarginLayoutParams params) {
        return params.leftMargin;
    }

    @Override
    public float calculateOffset(int position) {
        float hidden = getStartPosition();
        // Gives the fraction shown. With start -600, position -600 gives 0, 0 gives 1 and -300
        // gives 0.5.
        return (position - hidden) / (getEndPosition() - hidden);
    }

    @Override
    public boolean shouldHide(View view, float velocity) {
        // Projects the left edge by a tenth of the velocity. Once its distance from 0 passes half
        // the sheet width, the sheet hides.
        float newLeft = view.getLeft() + velocity * hideFriction;
        return Math.abs(newLeft) > 0.5f * childWidth;
    }
}
