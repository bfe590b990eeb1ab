/*
 * Turns the parent and sheet widths into the positions, margins, offsets and swipe decisions that
 * a side-sheet behavior asks for; here x grows as the sheet hides. Every method reads the public
 * width fields, so the caller must set them before any call. The velocity threshold and hide
 * friction start at fixed defaults.
 */
package shape;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.util.AppUtils;

/**
 * The side-sheet behavior for a sheet on the right edge: positions are the sheet's left edge,
 * from hidden (the parent's width) to expanded (the parent's width less the sheet's).
 */
public class PrimaryStyle extends AppUtils {
    public int parentWidth;
    public int childWidth;
    public int innerMargin;
    public float significantVelocityThreshold = 500f;
    public float hideFriction = 0.1f;

    @Override
    public void updateMarginParams(ViewGroup.MarginLayoutParams params, int start, int end) {
        // Only positions inside the parent change the margin. For example, parentWidth 1080 and
        // start 480 give rightMargin 600, while a start past 1080 leaves the margin as it was.
        if (start <= parentWidth) {
            params.rightMargin = parentWidth - start;
        }
    }

    @Override
    public void buildCornerPath(OutlinePath path, float start, float end) {
        path.lineTo(start, end);
    }

    @Override
    public int getStartPosition() {
        return parentWidth;
    }

    @Override
    public int getEndPosition() {
        // Example: a 1080 wide parent, a 600 wide sheet and margin 0 give 480. A sheet wider than
        // the parent is clamped to 0.
        return Math.max(0, parentWidth - childWidth - innerMargin);
    }

    @Override
    public int getMinPosition() {
        return getEndPosition();
    }

    @Override
    public int getMaxPosition() {
        return parentWidth;
    }

    @Override
    public int getViewPosition(View view) {
        return view.getLeft() - innerMargin;
    }

    @Override
    public int getParentPosition(CoordinatorLayout parent) {
        return parent.getRight();
    }

    @Override
    public int getEdgePosition() {
        return 0;
    }

    @Override
    public boolean isMovingOutward(float velocity) {
        return velocity < 0;
    }

    @Override
    public boolean isNearEdge(View view) {
        // Compares the left edge with the midpoint of the travel. With 1080 and 480 the midpoint
        // is 780, so a left edge past it counts as near the edge.
        return view.getLeft() > (getStartPosition() + getEndPosition()) / 2;
    }

    @Override
    public boolean isSwipeSignificant(float velocityX, float velocityY) {
        // Horizontal speed must beat vertical speed and also exceed the threshold, so diagonal or
        // slow flings don't count.
        return Math.abs(velocityX) > Math.abs(velocityY) && Math.abs(velocityX) > significantVelocityThreshold;
    }

    @Override
    public int getMargin(ViewGroup.MarginLayoutParams params) {
        return params.rightMargin;
    }

    @Override
    public float calculateOffset(int position) {
        float hidden = getStartPosition();
        // Gives the fraction shown: the hidden position gives 0 and the expanded one gives 1. With
        // 1080 and 480, position 780 gives 0.5.
        return (hidden - position) / (hidden - getEndPosition());
    }

    @Override
    public boolean shouldHide(View view, float velocity) {
        // Projects the right edge by a tenth of the velocity. The sheet hides once that
        // projection's magnitude passes half the sheet width.
        float newRight = view.getRight() + velocity * hideFriction;
        return Math.abs(newRight) > 0.5f * childWidth;
    }
}
