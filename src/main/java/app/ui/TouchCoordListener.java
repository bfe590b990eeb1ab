/*
 * Stores the raw screen coordinates of each touch-down as view tags for GameLongClickListener to
 * read. It returns false so clicks and long presses still reach the view.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import global.sud.hellopink.R;

public final class TouchCoordListener implements View.OnTouchListener {
    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            view.setTag(R.id.touch_raw_x, Float.valueOf(motionEvent.getRawX()));
            view.setTag(R.id.touch_raw_y, Float.valueOf(motionEvent.getRawY()));
        }
        return false;
    }
}
