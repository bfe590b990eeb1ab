/*
 * Reacts to the keyboard's search action on one of MainActivity's search fields, chosen by mode.
 * Mode 0 shows the null-result view and hides the logo whatever was typed. Any other mode filters
 * the game list by the trimmed keyword and shows the empty view when nothing matches. Both hide
 * the keyboard and return true to consume the search action, and return false for any other action
 * so the default handling runs.
 */
package app.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import global.sud.hellopink.MainActivity;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {

    public final int mode;

    public final MainActivity activity;

    public SearchEditorActionListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        switch (mode) {
            case 0: {
                MainActivity activity = this.activity;
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    v.getText().toString();
                    activity.tvSearchResultNull.setVisibility(View.VISIBLE);
                    activity.logoImage.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(activity.etTopSearch.getWindowToken(), 0);
                    handled = true;
                }

                return handled;
            }
            default: {
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = v.getText().toString().trim();
                    // A blank or whitespace-only query, such as "  ", trims to empty and skips
                    // filtering, but the keyboard is still hidden and the action still consumed.
                    if (!keyword.isEmpty()) {

                        MainActivity.filterGames(activity, keyword);

                        // 如果没有结果，显示空视图
                        if (activity.filteredGames.size() == 0) {
                            activity.tvSearchResultNullGameList.setVisibility(View.VISIBLE);
                            activity.gameGridView.setVisibility(View.GONE);
                        }
                    }

                    // 隐藏键盘
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(activity.etSearch.getWindowToken(), 0);
                    result = true;
                }
                return result;
            }
        }
    }
}
