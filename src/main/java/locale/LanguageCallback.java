package locale;

import android.app.Activity;
import android.content.Intent;

import global.sud.hellopink.MainActivity;

import language.LanguageListener;

/**
 * After a language is chosen on the language screen: restarts the app at the main screen (clearing
 * the screens above it) so every screen shows the new language.
 */
public final class LanguageCallback implements LanguageListener {
    public final Activity activity;

    public LanguageCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(boolean changed) {
        Intent intent = new Intent(activity, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
