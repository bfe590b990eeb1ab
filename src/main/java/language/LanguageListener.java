/*
 * LocaleResultCallback forwards to this, and LanguageCallback implements it to restart the app.
 */
package language;

/**
 * Told whether the app's locale was changed.
 */
public interface LanguageListener {
    void onResult(boolean changed);
}
