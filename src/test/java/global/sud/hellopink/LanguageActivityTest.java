/*
 * Checks LanguageActivity's list of 11 languages. Each test builds the activity and lays out its
 * RecyclerView at a fixed size so that rows get bound. It then clicks rows and reads three
 * results: the saved choice in global.sp, the locale in the app's configuration, and the intent
 * the activity started. Saved preferences carry over between activities within one test, and the
 * follow-system test depends on this to start from German.
 */
package global.sud.hellopink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.ui.LanguageViewHolder;

/**
 * The language list: the 11 languages with the saved one ticked (global.sp / key_lang_cell_type);
 * choosing one saves it, applies its locale and restarts at the main screen; "follow system"
 * saves "Follow" and goes back to the system's locale; back closes.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    @Before
    public void theAppOfThisTest() {
        // utilcode keeps the first test's Application in a static field
        Utils.init(RuntimeEnvironment.getApplication());
    }

    /**
     * RecyclerView binds view holders only after measure and layout, and at 1080 by 1920 all 11
     * rows are bound, so findViewHolderForAdapterPosition returns a holder for each.
     */
    private static RecyclerView shownList(LanguageActivity activity) {
        RecyclerView list = activity.findViewById(R.id.lang_recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static void choose(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // the locale update polls every 16 ms until the app's resources show it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void theSavedLanguageIsTickedAndChoosingOneSavesAppliesAndRestarts() {
        // The true argument commits the value at once, before the activity reads it.
        SPUtils.getInstance("global.sp").put("key_lang_cell_type", "Korean", true);
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        RecyclerView list = shownList(activity);
        assertEquals(11, list.getAdapter().getItemCount());
        for (int i = 0; i < 11; i++) {
            LanguageViewHolder row = (LanguageViewHolder) list.findViewHolderForAdapterPosition(i);
            assertEquals(activity.getResources().getStringArray(R.array.language_list)[i], row.title.getText().toString());
            // Korean is the 7th entry
            assertEquals(i == 6 ? View.VISIBLE : View.INVISIBLE, row.logo.getVisibility());
        }

        // Position 7 saves Japanese and applies ja; the activity then starts MainActivity and
        // finishes.
        choose(list, 7);
        assertEquals("Japanese", SPUtils.getInstance("global.sp").getString("key_lang_cell_type"));
        assertEquals("ja", appLanguage());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void followSystemClearsTheChoiceAndBackCloses() {
        LanguageActivity first = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        // German is chosen first so that the later return to the system locale can be observed.
        choose(shownList(first), 8);
        assertEquals("de", appLanguage());

        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        choose(shownList(activity), 0);
        assertEquals("Follow", SPUtils.getInstance("global.sp").getString("key_lang_cell_type"));
        // Follow system also stores VALUE_FOLLOW_SYSTEM under KEY_LOCALE in utilcode's own Utils
        // preferences.
        assertEquals("VALUE_FOLLOW_SYSTEM", SPUtils.getInstance("Utils").getString("KEY_LOCALE"));
        // Robolectric's system locale is en-US
        assertEquals("en", appLanguage());
        assertTrue(activity.isFinishing());

        LanguageActivity again = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        again.findViewById(R.id.btn_back).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void anUnknownSavedLanguageTicksFollowSystem() {
        // An unrecognised saved value ticks only row 0, follow system.
        SPUtils.getInstance("global.sp").put("key_lang_cell_type", "Klingon", true);
        RecyclerView list = shownList(Robolectric.buildActivity(LanguageActivity.class).setup().get());
        assertEquals(View.VISIBLE, ((LanguageViewHolder) list.findViewHolderForAdapterPosition(0)).logo.getVisibility());
        assertEquals(View.INVISIBLE, ((LanguageViewHolder) list.findViewHolderForAdapterPosition(1)).logo.getVisibility());
    }

    /**
     * Reads the language code of the first locale in the app's current configuration, for example
     * ja after choosing Japanese.
     */
    private static String appLanguage() {
        return RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
