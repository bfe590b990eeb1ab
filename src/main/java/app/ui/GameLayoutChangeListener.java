/*
 * Starts the current game session once the game frame is first laid out, then unregisters itself
 * from the frame so later layout passes don't run it again.
 */
package app.ui;

import android.view.View;
import android.widget.FrameLayout;

import global.sud.hellopink.GameActivity;

public final class GameLayoutChangeListener implements View.OnLayoutChangeListener {
    public final GameActivity activity;
    public final FrameLayout frame;

    public GameLayoutChangeListener(
            GameActivity activity,
            FrameLayout frame
    ) {
        this.activity = activity;
        this.frame = frame;
    }

    @Override
    public void onLayoutChange(
            View view,
            int left,
            int top,
            int right,
            int bottom,
            int oldLeft,
            int oldTop,
            int oldRight,
            int oldBottom
    ) {
        GameActivity activity = this.activity;

        GameSession2 runtime = activity.gameViewModel.currentSession;
        // The created flag keeps a session from being started twice if this runs again for it. The
        // flag is set either way, but the game is started only when the session's state is 1.
        if (!runtime.created) {
            runtime.created = true;

            if (runtime.state == 1) {
                runtime.game.start(null);
            }
        }
        frame.removeOnLayoutChangeListener(this);
    }
}
