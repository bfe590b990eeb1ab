/*
 * Starts dragging a game cell on a long press. The drag needs the raw touch point that
 * TouchCoordListener stored on the view. The chosen game, its position and its view are stored on
 * MainActivity, the cell is hidden, and a 72 dp floating icon is built and placed from the cell
 * icon's location. The grid is frozen, the delete area is shown, and a DragTouchListener on the
 * window's decor view takes over. A synthetic down event at the stored point starts that gesture,
 * and DropTouchListener later reads the same selection fields.
 */
package app.ui;

import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import global.sud.hellopink.MainActivity;
import global.sud.hellopink.R;

import java.util.Iterator;

import app.playback.ComponentHolder;

public final class GameLongClickListener implements View.OnLongClickListener {
    public final GameAdapter adapter;
    public final GameViewHolder holder;

    public GameLongClickListener(GameAdapter gameAdapter, GameViewHolder gameViewHolder) {
        this.adapter = gameAdapter;
        this.holder = gameViewHolder;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        GameAdapter gameAdapter = this.adapter;
        // Returning false leaves the press unconsumed, so nothing is dragged when no handler is
        // set.
        ComponentHolder longPressHandler = gameAdapter.longPressHandler;
        if (longPressHandler == null) {
            return false;
        }
        GameViewHolder gameViewHolder = this.holder;
        int bindingAdapterPosition = gameViewHolder.getBindingAdapterPosition();
        // NO_POSITION means the holder is not bound to an adapter item at the moment, for example
        // during a pending layout update.
        if (bindingAdapterPosition == RecyclerView.NO_POSITION) {
            return false;
        }
        // These tags are set by TouchCoordListener on ACTION_DOWN. If either tag is missing, the
        // floating icon has no start point and the press is left unconsumed.
        Float f = (Float) view.getTag(R.id.touch_raw_x);
        Float f2 = (Float) view.getTag(R.id.touch_raw_y);
        if (f != null && f2 != null) {
            GameItem gameItem = (GameItem) gameAdapter.games.get(bindingAdapterPosition);
            final float floatValue = f.floatValue();
            final float floatValue2 = f2.floatValue();
            // The handler's target is cast to MainActivity, so the handler must wrap that
            // activity.
            MainActivity mainActivity = (MainActivity) longPressHandler.target;
            mainActivity.selectedGame = gameItem;
            mainActivity.selectedPosition = bindingAdapterPosition;
            mainActivity.selectedView = view;
            Iterator it = mainActivity.filteredGames.iterator();
            while (it.hasNext()) {
                ((GameItem) it.next()).getClass();
            }
            mainActivity.selectedView.setVisibility(View.INVISIBLE);
            gameItem.getClass();
            ImageView imageView = new ImageView(mainActivity);
            imageView.setImageResource(R.mipmap.game_logo_selected);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            // Converts 72 dp to pixels. At a density of 3.0 this gives 216 px, which is used for
            // both width and height.
            int applyDimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72.0f, mainActivity.getResources().getDisplayMetrics());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(applyDimension, applyDimension));
            int[] iArr = new int[2];
            // Window coordinates of the cell's icon, passed on so the floating copy starts
            // directly over it.
            view.findViewById(R.id.game_icon).getLocationInWindow(iArr);
            imageView.setClickable(false);
            imageView.setFocusable(false);
            imageView.setFocusableInTouchMode(false);
            // Freezing and disabling the grid stops it from scrolling, laying out or taking clicks
            // while the drag runs.
            mainActivity.gameGridView.setClickable(false);
            mainActivity.gameGridView.setFocusable(false);
            mainActivity.gameGridView.setFocusableInTouchMode(false);
            mainActivity.gameGridView.setEnabled(false);
            mainActivity.gameGridView.setLayoutFrozen(true);
            mainActivity.selectedView.setClickable(false);
            mainActivity.selectedView.setEnabled(false);
            mainActivity.deleteArea.setVisibility(View.VISIBLE);
            final DragTouchListener dragTouchListener = new DragTouchListener(longPressHandler, imageView, applyDimension, (ViewGroup) mainActivity.getWindow().getDecorView(), iArr, gameItem);
            mainActivity.getWindow().getDecorView().setOnTouchListener(dragTouchListener);
            // The real down event went to the cell, so this synthetic ACTION_DOWN at the stored
            // raw point gives the new decor listener a gesture start. The event is recycled right
            // after dispatch because dispatching does not keep it.
            final MotionEvent obtain = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, floatValue, floatValue2, 0);
            mainActivity.getWindow().getDecorView().dispatchTouchEvent(obtain);
            obtain.recycle();
            return true;
        }
        return false;
    }
}
