/*
 * Builds the whole loading screen in code: a full-size background picture under a bottom column
 * holding the bar, percent text, debug text and error text. setState shows the root again,
 * updateProgress places the bar from progressBase, and the hide and show methods toggle parts of
 * the column. Fields such as stageText and finishedStep only record values.
 */
package app.loading;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import tech.sud.gip.logger.SudLogger;
import tech.sud.logger.LogUtils;

/**
 * The game's loading screen: a background picture, a progress bar with its percent text, and the
 * stage text. The progress bar runs from progressBase, and the last part of the bar is filled by
 * the game's own load percent.
 */
public class LoadingViewModel {

    public static final String TAG = "SUD_GIP SudGameLoadingNormalViewModel";

    public final Context context;
    public final View view;
    public final ImageView backgroundView;
    public final ProgressBar progressBar;
    public final TextView percentText;
    public final TextView debugText;
    public final TextView errorText;
    public final View progressView;
    public final View loadingView;
    public final View failureView;
    public String stageText;
    public String detail;
    public int finishedStep;
    public Object listener;
    public boolean bigPicEnabled = true;
    public boolean bigPicLoaded;
    public boolean customLoading;
    public int placeholderRes;
    public int progressBase;
    public int state;
    public int loadType;

    public LoadingViewModel(Context context) {
        this.context = context;
        // Children are added in drawing order, so the column is drawn over the background.
        FrameLayout root = new FrameLayout(context);
        this.backgroundView = new ImageView(context);
        root.addView(this.backgroundView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        this.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The bar always runs from 0 to 100, the scale that all progress values here use.
        this.progressBar.setMax(100);
        this.percentText = new TextView(context);
        this.debugText = new TextView(context);
        this.errorText = new TextView(context);
        // The error text stays hidden until showError.
        this.errorText.setVisibility(View.GONE);
        column.addView(this.progressBar);
        column.addView(this.percentText);
        column.addView(this.debugText);
        column.addView(this.errorText);
        // progressView, loadingView and failureView are aliases of the bar, the column and the
        // error text, so hiding something by one name also hides it under the other.
        this.progressView = this.progressBar;
        this.loadingView = column;
        this.failureView = this.errorText;
        // The column is pinned to the bottom and sized to its contents.
        root.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        this.view = root;
    }

    /**
     * Sets the loading stage and shows the loading screen again.
     */
    public void setState(int state, String detail) {
        this.state = state;
        LogUtils.file("SudGameLoadingNormalViewModel", "setState:" + state);
        SudLogger.d(TAG, "setState:" + state);
        if (detail != null) {
            this.stageText = detail;
        }
        // Only the root is made visible again; parts hidden by hideLoading or hideProgress stay
        // hidden.
        this.view.setVisibility(View.VISIBLE);
    }

    /**
     * Fills span points of the bar above progressBase, in proportion value / max.
     */
    public void updateProgress(int span, int max, int value, long durationMs) {
        // Multiplies in long, so value times span cannot overflow int, then divides. Example:
        // progressBase 70, span 30, max 100 and value 50 give 70 + 15 = 85. Results above the
        // bar's max are cut to 100, lower ones are not raised, and a max of 0 throws
        // ArithmeticException.
        int progress = this.progressBase + (int) ((long) value * span / max);
        this.progressBar.setProgress(Math.min(progress, this.progressBar.getMax()));
    }

    public void onStepFinished(int step, Object result) {
        this.finishedStep = step;
    }

    public void hideProgress() {
        this.progressView.setVisibility(View.GONE);
        this.percentText.setVisibility(View.GONE);
    }

    public void hideLoading() {
        this.loadingView.setVisibility(View.GONE);
    }

    /** Shows the error code, with the detail appended when asked. */
    public void showError(int code, boolean showCode, String detail, boolean retry) {
        // With showCode, code 1001 and detail timeout show 1001 timeout, and a null detail shows
        // just 1001. Without showCode, only the detail shows.
        errorText.setText(showCode ? code + (detail != null ? " " + detail : "") : detail);
        errorText.setVisibility(View.VISIBLE);
    }
}
