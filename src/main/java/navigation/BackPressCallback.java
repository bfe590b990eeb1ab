/*
 * Handles back presses for the main screen and always acts on target as a MainActivity, because
 * handleOnBackPressed casts it without a check.
 */
package navigation;

import android.view.View;

import androidx.activity.OnBackPressedCallback;

import global.sud.hellopink.MainActivity;

/**
 * System back (kind 1: the main screen): an open game list is pushed back up; otherwise the screen
 * closes.
 */
public final class BackPressCallback extends OnBackPressedCallback {
    public final int kind;
    public final Object target;

    public BackPressCallback(int kind, Object target) {
        // Passing true enables the callback at once, so it takes back presses as soon as it is
        // added to a dispatcher.
        super(true);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void handleOnBackPressed() {
        MainActivity mainActivity = (MainActivity) target;
        if (mainActivity.gameListContainer.getVisibility() == View.VISIBLE) {
            mainActivity.restoreMainContent();
        } else {
            mainActivity.finish();
        }
    }
}
