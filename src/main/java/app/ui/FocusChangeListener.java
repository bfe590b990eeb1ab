/*
 * Forwards every focus change to one of two hint updates on the activity, chosen once by mode: 0
 * refreshes the top hint and any other value refreshes the search hint. The view and the focus
 * flag are ignored.
 */
package app.ui;

import android.view.View;

import global.sud.hellopink.MainActivity;

// 焦点变化监听器，用于处理搜索框焦点变化
public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final int mode;
    public final MainActivity activity;

    public FocusChangeListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (mode) {
            case 0:
                activity.updateTopHintVisibility();
            break;
            default:
                activity.updateSearchHintVisibility();
            break;
        }
    }
}
