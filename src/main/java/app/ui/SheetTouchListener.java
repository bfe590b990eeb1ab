/*
 * Tracks a vertical drag between the home content and the game list. Direction 0, on the content,
 * moves the content down with the finger and, past 200 px, fades in and grows the list. On lift it
 * either commits, sliding the content almost off screen, restyling the top bar and loading games,
 * or springs everything back. A commit installs a direction 1 listener on the top bar, which drags
 * the content back up and calls restoreMainContent on lift or cancel. Each instance keeps its own
 * startY.
 */
package app.ui;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import global.sud.hellopink.MainActivity;
import global.sud.hellopink.R;

import animation.AnimatorEndListener;

/**
 * Pull gesture between main content and game list; direction 0 pulls the list down, any other
 * value pushes it back up from the top bar.
 */
public final class SheetTouchListener implements View.OnTouchListener {
    /**
     * Raw screen Y of the last ACTION_DOWN; moves and lifts measure their distance from it.
     */
    public float startY;
    public final MainActivity mainActivity;
    public final int direction;

    public SheetTouchListener(MainActivity mainActivity, int direction) {
        this.direction = direction;
        this.mainActivity = mainActivity;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        MainActivity mainActivity = this.mainActivity;
        switch (this.direction) {
            case 0:
                int action = motionEvent.getAction();
                // DOWN stores startY, MOVE follows the finger, and UP and CANCEL both fall through
                // to the release code. Any other action is consumed with no effect.
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        if (action == MotionEvent.ACTION_MOVE) {
                            // Positive when the finger has moved down. The content follows the
                            // finger one to one, even below the 200 px threshold and upward for
                            // negative values.
                            float rawY2 = motionEvent.getRawY() - this.startY;
                            mainActivity.isDragging = true;
                            mainActivity.mainContentContainer.setTranslationY(rawY2);
                            if (rawY2 > 200.0f) {
                                mainActivity.gameListContainer.setVisibility(View.VISIBLE);
                                // Progress is the full drag distance over the list height, capped
                                // at 1. With a 1000 px list and a 500 px drag it is 0.5, giving a
                                // list scale of 0.85, list alpha 0.5 and content alpha 0.5. At
                                // exactly 200 px the list appears already at 0.2 alpha.
                                float height = rawY2 / mainActivity.gameListContainer.getHeight();
                                if (height > 1.0f) {
                                    height = 1.0f;
                                }
                                float f2 = 0.0f + height;
                                float f3 = 0.7f + (0.3f * height);
                                mainActivity.gameListContainerEx.setScaleX(f3);
                                mainActivity.gameListContainerEx.setScaleY(f3);
                                mainActivity.gameListContainer.setAlpha(f2);
                                mainActivity.gameListContainer.setVisibility(View.VISIBLE);
                                mainActivity.mainContentContainer.setAlpha(1.0f - f2);
                            }
                            return true;
                        }
                        if (action != MotionEvent.ACTION_CANCEL) {
                            return true;
                        }
                    }
                    // Only a release after at least one move acts, so a tap without movement
                    // changes nothing.
                    if (mainActivity.isDragging) {
                        mainActivity.isDragging = false;
                        float rawY = motionEvent.getRawY() - this.startY;
                        // The same 200 px threshold used during the move decides whether to
                        // commit, and a cancel is judged the same way as a lift.
                        if (rawY > 200.0f) {
                            // Leaves 30 px of the content showing at the bottom, and passes this
                            // listener to the end listener that runs when the slide finishes.
                            mainActivity.mainContentContainer.animate().translationY(mainActivity.mainContentContainer.getHeight() - 30).alpha(1.0f).setDuration(200L).setListener(new AnimatorEndListener(1, this)).start();
                            mainActivity.gameListContainerEx.animate().scaleX(1.0f).scaleY(1.0f).setDuration(250L).start();
                            mainActivity.gameListContainer.animate().alpha(1.0f).setDuration(250L).start();
                            mainActivity.bottomTab.setVisibility(View.INVISIBLE);
                            mainActivity.gameListContainer.setVisibility(View.VISIBLE);
                            mainActivity.bottomViewOfTopBar.setVisibility(View.VISIBLE);
                            mainActivity.btnScan.setBackgroundResource(R.mipmap.icon_scan_white);
                            mainActivity.topTitle.setTextColor(Color.parseColor("#FFFFFF"));
                            mainActivity.topBarBg.setBackgroundResource(R.drawable.boli_background);
                            mainActivity.bottomViewOfTopBar.setBackgroundColor(Color.parseColor("#33ffffff"));
                            // The top bar now takes the reverse drag through a new direction 1
                            // listener, and the spring-back branch below removes any such
                            // listener.
                            mainActivity.topBarBg.setOnTouchListener(new SheetTouchListener(mainActivity, 1));
                            // Games are loaded only when the pull commits.
                            mainActivity.loadGames();
                        } else {
                            // Spring-back restores the light status bar and the home colours, then
                            // animates the content back to 0 and the list to scale 0.7 and alpha
                            // 0.
                            mainActivity.mainContainer.setBackgroundColor(Color.parseColor("#F5F6FB"));
                            mainActivity.bottomTab.setVisibility(View.VISIBLE);
                            Window window = mainActivity.getWindow();
                            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            window.setStatusBarColor(0);
                            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                            mainActivity.topBarBg.setOnTouchListener(null);
                            mainActivity.mainContentContainer.setBackground(null);
                            mainActivity.mainContentContainer.setBackgroundColor(Color.parseColor("#F5F6FB"));
                            mainActivity.btnScan.setBackgroundResource(R.mipmap.icon_scan);
                            mainActivity.topTitle.setTextColor(Color.parseColor("#303133"));
                            mainActivity.topBarBg.setBackgroundResource(0);
                            mainActivity.mainContentContainer.animate().translationY(0.0f).alpha(1.0f).setDuration(200L).start();
                            mainActivity.gameListContainerEx.animate().scaleX(0.7f).scaleY(0.7f).setDuration(250L).start();
                            mainActivity.gameListContainer.animate().alpha(0.0f).setDuration(250L).start();
                            mainActivity.gameListContainer.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    this.startY = motionEvent.getRawY();
                }
                return true;
            default:
                int action2 = motionEvent.getAction();
                if (action2 != MotionEvent.ACTION_DOWN) {
                    if (action2 != MotionEvent.ACTION_UP) {
                        if (action2 == MotionEvent.ACTION_MOVE) {
                            // Positive when the finger moves up; downward or zero movement is
                            // consumed and ignored.
                            float rawY3 = this.startY - motionEvent.getRawY();
                            if (rawY3 <= 0.0f) {
                                return true;
                            }
                            mainActivity.mainContentContainer.setBackgroundColor(Color.parseColor("#F5F6FB"));
                            View view2 = mainActivity.mainContentContainer;
                            // The content starts from its committed offset of height minus 30 and
                            // rises by the drag distance. With 1000 px of content and a 400 px
                            // drag it sits at 570.
                            view2.setTranslationY((view2.getHeight() - 30) - rawY3);
                            mainActivity.bottomViewOfTopBar.setVisibility(View.GONE);
                            mainActivity.btnScan.setBackgroundResource(R.mipmap.icon_scan);
                            mainActivity.topTitle.setTextColor(Color.parseColor("#303133"));
                            // The bottom tab returns once the drag has covered the full committed
                            // offset.
                            if (rawY3 >= mainActivity.mainContentContainer.getHeight() - 30) {
                                mainActivity.bottomTab.setVisibility(View.VISIBLE);
                            }
                            // Fade progress uses the whole container height, capped at 1. A 400 px
                            // drag in a 1600 px container gives 0.25, so the list alpha is 0.75
                            // and the content alpha 0.25, while the list moves up by 400 px.
                            float min = Math.min(1.0f, rawY3 / mainActivity.mainContainer.getHeight());
                            mainActivity.gameListContainer.setAlpha(1.0f - min);
                            mainActivity.gameListContainer.setTranslationY(-rawY3);
                            mainActivity.mainContentContainer.setAlpha(min);
                            return true;
                        }
                        if (action2 != MotionEvent.ACTION_CANCEL) {
                            return true;
                        }
                    }
                    // Any lift or cancel restores the main content, however short the drag; this
                    // direction has no threshold.
                    mainActivity.restoreMainContent();
                } else {
                    this.startY = motionEvent.getRawY();
                }
                return true;
        }
    }
}
