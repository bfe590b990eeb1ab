package util;

import android.util.Log;

/**
 * String helpers: a logged value, and the saved language key read back as its language id.
 */
public abstract class PathFormatter {

    /**
     * Logs the message followed by the value at debug level under the tag.
     */
    public static void logValue(int value, String message, String tag) {
        Log.d(tag, message + value);
    }

    /**
     * The language id (1..11) of a saved key_lang_cell_type value; an unknown key throws.
     */
    public static int parseLanguage(String key) {
        switch (key) {
            case "Follow":
                return 1;
            case "Eng":
                return 2;
            case "SChin":
                return 3;
            case "TChin":
                return 4;
            case "Vietnamese":
                return 5;
            case "Malaysia":
                return 6;
            case "Korean":
                return 7;
            case "Japanese":
                return 8;
            case "German":
                return 9;
            case "Russian":
                return 10;
            case "French":
                return 11;
            default:
                throw new IllegalArgumentException("No enum constant " + key);
        }
    }
}
