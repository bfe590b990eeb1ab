/*
 * Builds SettingsActivity, clicks each row and checks the intent it starts. The privacy and terms
 * intents are then used to build WebViewActivity, so the address loaded can be read from the
 * WebView shadow.
 */
package global.sud.hellopink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings rows: privacy and terms open their pages in WebViewActivity (Robolectric's WebView
 * records the address and fetches nothing), version and language open their screens, back closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void eachRowOpensItsScreenAndBackCloses() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        activity.findViewById(R.id.ll_privacy).performClick();
        // Intents come off the queue in the order they were started, so each click's intent is
        // taken before the next click.
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, privacy).setup().get();
        assertEquals("https://app.example/policies/privacy-policy", shadowOf(page.webView).getLastLoadedUrl());

        activity.findViewById(R.id.ll_user_protocol).performClick();
        WebView terms = Robolectric.buildActivity(WebViewActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get().webView;
        assertEquals("https://app.example/policies/terms-of-service", shadowOf(terms).getLastLoadedUrl());

        // The version and language screens are only started here, never built.
        activity.findViewById(R.id.ll_version).performClick();
        assertEquals(VersionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ll_multi_language).performClick();
        assertEquals(LanguageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
