/*
 * Deletes the game that a long press picked up once the finger lifts over the view holding this
 * listener, then clears the activity's selection.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import global.sud.hellopink.MainActivity;

public final class DropTouchListener implements View.OnTouchListener {
    public final MainActivity mainActivity;

    public DropTouchListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            MainActivity mainActivity = this.mainActivity;
            // Both the selected game and its view must be set, so a lift with no game selected
            // deletes nothing.
            if (mainActivity.selectedGame != null && mainActivity.selectedView != null) {
                MainActivity.deleteGameAt(mainActivity, mainActivity.selectedPosition);
                mainActivity.resetSelection();
            }
        }
        // Every event is consumed, including down and move, so the view never passes touches on.
        return true;
    }
}
