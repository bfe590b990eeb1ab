/*
 * One listener class serves several buttons: kind picks the action, and target is cast to match
 * it.
 */
package listener;

import android.view.View;

import global.sud.hellopink.GameActivity;
import global.sud.hellopink.LanguageActivity;

/**
 * Click listeners of the screens: 5 closes the running game, 4 (target: the game screen's
 * ActivityResultHandler) leaves the test-mode loading screen the same way, 6 leaves the language
 * screen.
 */
public final class ClickListenerFactory implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickListenerFactory(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 4:
            case 5: {
                // Kind 4 reaches the activity through the handler's own target, so that handler
                // must have been built with the game screen (id 14); kind 5 holds the activity
                // directly.
                GameActivity activity = (GameActivity) (kind == 4 ? ((handlers.ActivityResultHandler) target).target : target);
                // The view model is closed only when it exists, so a click before the game was set
                // up still finishes the screen.
                if (activity.gameViewModel != null) {
                    activity.gameViewModel.close();
                }
                activity.finish();
                return;
            }
            // Every other kind, 6 included, treats target as the language screen and finishes it.
            default:
                ((LanguageActivity) target).finish();
                return;
        }
    }
}
