/*
 * Performs one settings row's action, chosen by the index given at construction. Two rows open
 * policy pages in a web view, one closes settings, and two open the version or language screens.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import global.sud.hellopink.LanguageActivity;
import global.sud.hellopink.SettingsActivity;
import global.sud.hellopink.VersionActivity;

import app.util.AppUtils;

/**
 * One class for the settings rows; button selects privacy, terms, back, version, or language.
 */
public final class SettingsClickListener implements View.OnClickListener {
    public final SettingsActivity activity;
    /**
     * 0 is privacy, 1 is terms, 2 is back and 3 is version; any other value opens the language
     * screen.
     */
    public final int button;

    public SettingsClickListener(SettingsActivity settingsActivity, int button) {
        this.button = button;
        this.activity = settingsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SettingsActivity settingsActivity = this.activity;
        switch (this.button) {
            case 0:
                AppUtils.openWebView(settingsActivity, "https://app.example/policies/privacy-policy");
                return;
            case 1:
                AppUtils.openWebView(settingsActivity, "https://app.example/policies/terms-of-service");
                return;
            case 2:
                // Back finishes this activity, returning to the screen that started it.
                settingsActivity.finish();
                return;
            case 3:
                settingsActivity.startActivity(new Intent(settingsActivity, (Class<?>) VersionActivity.class));
                return;
            default:
                settingsActivity.startActivity(new Intent(settingsActivity, (Class<?>) LanguageActivity.class));
                return;
        }
    }
}
