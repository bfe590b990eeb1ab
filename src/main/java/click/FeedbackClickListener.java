/*
 * Handles the feedback screen's buttons through one listener class, with the field given at
 * construction choosing the action.
 */
package click;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import global.sud.hellopink.R;
import global.sud.hellopink.ui.settings.feedback.FeedbackActivity;

/**
 * Clicks of the feedback screen: 0 and 1 go back, 2 sends the feedback.
 */
public final class FeedbackClickListener implements View.OnClickListener {
    public final FeedbackActivity activity;
    public final int field;

    public FeedbackClickListener(FeedbackActivity activity, int field) {
        this.activity = activity;
        this.field = field;
    }

    @Override
    public final void onClick(View view) {
        FeedbackActivity activity = this.activity;
        switch (field) {
            case 0:
            case 1:
                activity.finish();
                return;
            // Any field other than 0 and 1 takes this branch.
            default:
                // Feedback without content is not sent; once sent, the success view replaces the
                // input view.
                if (TextUtils.isEmpty(activity.contentEdit.getText().toString().trim())) {
                    // Content made only of whitespace counts as empty, because it is trimmed
                    // first.
                    Toast.makeText(activity, activity.getString(R.string.feedback_content_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                // GONE removes the input view from the layout, so the success view takes its
                // place.
                activity.inputRoot.setVisibility(View.GONE);
                activity.successRoot.setVisibility(View.VISIBLE);
                return;
        }
    }
}
