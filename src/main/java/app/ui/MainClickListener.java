/*
 * Runs the action of one main-screen button, chosen by the index given at construction; every
 * action works on the same MainActivity. The two tab cases swap the me container against the home
 * content and reset the window to a transparent status bar with dark icons. The other cases start
 * a scan, go back or leave, or open settings.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import global.sud.hellopink.MainActivity;
import global.sud.hellopink.SettingsActivity;

/**
 * One class for the main screen's buttons; button selects home tab, me tab, scan, back, or
 * settings.
 */
public final class MainClickListener implements View.OnClickListener {
    /**
     * 0 is home, 1 is me, 2 is scan and 3 is back; any other value opens settings.
     */
    public final int button;
    public final MainActivity mainActivity;

    public MainClickListener(MainActivity mainActivity, int button) {
        this.button = button;
        this.mainActivity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MainActivity mainActivity = this.mainActivity;
        switch (this.button) {
            case 0:
                mainActivity.updateTabHighlight(true);
                // The home tab restores the outside touch listener on the decor view and the me
                // tab removes it, so window touches only act while home is showing.
                mainActivity.getWindow().getDecorView().setOnTouchListener(mainActivity.outsideTouchListener);
                mainActivity.meContainer.setVisibility(View.GONE);
                mainActivity.mainContainer.setBackgroundColor(Color.parseColor("#F5F6FB"));
                Window window = mainActivity.getWindow();
                // Status bar colour 0 is fully transparent. Clearing the translucent flag and
                // adding the draw flag let setStatusBarColor apply. LAYOUT_FULLSCREEN lets content
                // run under the bar, and LIGHT_STATUS_BAR gives dark icons.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(0);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                // Main content is shown again only if the game list is not on screen, so returning
                // home leaves an open list in place.
                if (!mainActivity.gameListContainer.isShown()) {
                    mainActivity.mainContentContainer.setVisibility(View.VISIBLE);
                    mainActivity.mainContentContainer.setBackgroundColor(Color.parseColor("#F5F6FB"));
                    return;
                }
                return;
            case 1:
                mainActivity.updateTabHighlight(false);
                mainActivity.getWindow().getDecorView().setOnTouchListener(null);
                // The me tab hides both home views with INVISIBLE, which keeps their layout, while
                // the home tab sets meContainer to GONE.
                mainActivity.mainContentContainer.setVisibility(View.INVISIBLE);
                mainActivity.gameListContainer.setVisibility(View.INVISIBLE);
                mainActivity.mainContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));
                Window window2 = mainActivity.getWindow();
                window2.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window2.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window2.setStatusBarColor(0);
                window2.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                mainActivity.meContainer.setVisibility(View.VISIBLE);
                return;
            case 2:
                mainActivity.startScan();
                return;
            case 3:
                View view2 = mainActivity.gameListContainer;
                // Back first closes a visible game list back to the main content. The activity
                // finishes only when the list is absent or not visible.
                if (view2 != null && view2.getVisibility() == View.VISIBLE) {
                    mainActivity.restoreMainContent();
                    return;
                } else {
                    mainActivity.finish();
                    return;
                }
            default:
                mainActivity.startActivity(new Intent(mainActivity, SettingsActivity.class));
                return;
        }
    }
}
