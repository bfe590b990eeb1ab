/*
 * Ignores whether the locale actually changed: every result runs the restart task, passing this
 * callback and the Glide instance for the activity.
 */
package locale;

import android.app.Activity;

import com.bumptech.glide.Glide;

import app.core.DispatchTask;

import language.LanguageListener;

/**
 * After a language is chosen on the language screen: clears Glide's memory caches and restarts the
 * app at the main screen (app.core.DispatchTask case 10) so every screen shows the new language.
 */
public final class LanguageCallback implements LanguageListener {
    public final Activity activity;

    public LanguageCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(boolean changed) {
        // run() is called directly rather than posted, so DispatchTask case 10 runs on the
        // caller's thread before onResult returns.
        new DispatchTask(10, this, Glide.get(activity)).run();
    }
}
