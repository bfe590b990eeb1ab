/*
 * Sets RecyclerView item offsets for an evenly spaced grid of spanCount columns: the column comes
 * from the adapter position, every item gets a bottom gap and only the first row gets a top gap.
 */
package app.grid;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int spanCount;
    public final int spacing;

    public GridSpacingDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        // Calculate column index
        int column = position % spanCount;

        // Set spacing for all items
        int left = spacing * column / spanCount;
        outRect.left = left;
        // With spanCount 3 and spacing 30, the three columns get left/right offsets of 0/20, 10/10
        // and 20/0, so each inner gap adds up to 30 and the outer edges get none.
        outRect.right = spacing - (column + 1) * spacing / spanCount;

        // Add top spacing only for first row
        if (position < spanCount) {
            outRect.top = spacing;
        }

        outRect.bottom = spacing;
    }
}
