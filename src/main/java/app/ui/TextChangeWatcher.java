/*
 * Routes search-box text changes to the activity by mode. Mode 0 refilters the game list on every
 * change. Mode 1 restores the logo when the box is emptied, then refreshes the top hint. Mode 2,
 * on an empty box, clears the game-list empty message, resets the filter and shows the grid again,
 * then refreshes the search hint. For every mode used, the target must be the MainActivity.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;


import global.sud.hellopink.MainActivity;

// 文本变化监听器，按 mode 分派到不同目标
public final class TextChangeWatcher implements TextWatcher {
    public final int mode;
    public final KeyEvent.Callback target;

    public TextChangeWatcher(KeyEvent.Callback callback, int mode) {
        this.mode = mode;
        this.target = callback;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (mode) {
            case 0:
                // Filters on each keystroke using the full current text, including an empty
                // string.
                MainActivity.filterGames((MainActivity) target, s.toString()); break;
            case 1:
                MainActivity hostRef = ((MainActivity) target);
                // Only an empty box changes views; typed text leaves the empty-result message as
                // it is.
                if (s.length() == 0) {
                    hostRef.tvSearchResultNull.setVisibility(View.GONE);
                    hostRef.logoImage.setVisibility(View.VISIBLE);
                }
            break;

            case 2:
                MainActivity hostRef2 = ((MainActivity) target);
            if (s.length() == 0) {
                hostRef2.tvSearchResultNullGameList.setVisibility(View.GONE);
                // Filtering with an empty string before showing the grid makes the list reappear
                // unfiltered.
                MainActivity.filterGames(hostRef2, "");
                hostRef2.gameGridView.setVisibility(View.VISIBLE);
            }
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        switch (mode) {
            case 0:
                // Mode 0 does all its work in onTextChanged.
                break;
            case 1:
                MainActivity hostRef = ((MainActivity) target);
                hostRef.updateTopHintVisibility();
                break;
            case 2:
                MainActivity hostRef2 = ((MainActivity) target);
                hostRef2.updateSearchHintVisibility();
                break;
            default:
                // Material's own TextInputLayout watcher (label, counter, placeholder) was merged
                // in here; TextInputLayout installs that watcher itself and nothing creates this
                // mode, so nothing is left to do.
                break;
        }

    }
}
