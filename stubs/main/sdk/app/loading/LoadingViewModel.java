// Stands in for the maker's SDK (SudGameLoadingNormalViewModel), which cannot be had: the members
// ComponentHolder's loading role calls.
package app.loading;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** The loading screen of a game: progress, stage text, error view and the optional big background picture. */
public final class LoadingViewModel {
    public static final String TAG = "SudGameLoadingNormalViewModel";
    public Context context;
    public boolean bigPicEnabled;
    public boolean customLoading;
    public ImageView backgroundView;
    public TextView debugText;
    public String stageText;
    public Object listener;
    public int loadType;
    public String detail;
    public View progressView;
    public View loadingView;
    public View failureView;
    public TextView errorText;
    public int finishedStep;

    public void onStepFinished(int step, Object result) {
        this.finishedStep = step;
    }

    public void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /** Shows the error code, with the detail appended when asked. */
    public void showError(int code, boolean showCode, String detail, boolean retry) {
        if (errorText != null) {
            errorText.setText(showCode ? code + (detail != null ? " " + detail : "") : detail);
            errorText.setVisibility(View.VISIBLE);
        }
    }
}
