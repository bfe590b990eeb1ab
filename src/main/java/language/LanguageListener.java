package language;

/**
 * Told when a language change has been applied to the app's resources (success) or could not be
 * (the app should then be relaunched).
 */
public interface LanguageListener {
    void onLanguageApplied(boolean success);
}
