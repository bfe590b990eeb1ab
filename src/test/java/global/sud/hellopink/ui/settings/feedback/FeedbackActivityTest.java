/*
 * Robolectric tests of FeedbackActivity that act on its exposed view fields and ids. Sending with
 * no content must toast the feedback_content_empty string and keep the input root shown. Sending
 * filled content hides the input root and shows the success root. The keyboard test takes the
 * KeyboardLayoutListener stored as tag -8 of the content view, calls its callback with heights,
 * and expects the container's bottom padding to follow and the tag to be cleared on destroy. Each
 * back control must finish its own activity.
 */
package global.sud.hellopink.ui.settings.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import global.sud.hellopink.R;
import util.KeyboardLayoutListener;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void sendingContentShowsTheSuccessViewAndEmptyContentIsRefused() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Nothing has been typed yet, so this click exercises the refusal path.
        activity.sendButton.performClick();
        assertEquals(activity.getString(R.string.feedback_content_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.inputRoot.getVisibility());

        activity.contentEdit.setText("The game list does not refresh");
        activity.emailEdit.setText("player@example.org");
        activity.sendButton.performClick();
        assertEquals(View.GONE, activity.inputRoot.getVisibility());
        assertEquals(View.VISIBLE, activity.successRoot.getVisibility());
    }

    @Test
    public void theKeyboardResizesTheContentAndIsUnwatchedOnDestroy() {
        ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
        FeedbackActivity activity = controller.get();
        // The content view is kept in a local so its tag can be checked again after the activity
        // is destroyed.
        View content = activity.findViewById(android.R.id.content);
        KeyboardLayoutListener listener = (KeyboardLayoutListener) content.getTag(-8);
        View container = activity.findViewById(R.id.container_content);

        // The callback is invoked directly, so no real keyboard or layout pass is needed, and the
        // padding is read straight after each call.
        listener.listener.onSoftInputChanged(700);
        assertEquals(700, container.getPaddingBottom());
        listener.listener.onSoftInputChanged(0);
        assertEquals(0, container.getPaddingBottom());

        controller.pause().stop().destroy();
        assertEquals(null, content.getTag(-8));
    }

    @Test
    public void bothBackButtonsClose() {
        FeedbackActivity first = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        first.findViewById(R.id.btn_back).performClick();
        assertTrue(first.isFinishing());
        // A second activity is built because the first is already finishing. Checking that it is
        // not finishing shows that the tv_back click is what finishes it.
        FeedbackActivity second = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertFalse(second.isFinishing());
        second.findViewById(R.id.tv_back).performClick();
        assertTrue(second.isFinishing());
    }
}
