/*
 * An abstract holder of static string and logging helpers with no state; the language parser maps
 * saved setting keys to numeric ids.
 */
package util;

import android.util.Log;

/**
 * String building helpers shared by the path and key code.
 */
public abstract class PathFormatter {

    /**
     * The prefix followed by the decimal number, so an empty prefix gives the plain index.
     */
    public static String formatIntKey(int i, String prefix) {
        // Example: (3, "item_") gives "item_3"; a null prefix gives "null3".
        return prefix + i;
    }

    /**
     * The given builder is changed, and the text returned is the whole builder, not just the two
     * parts.
     */
    public static String appendParts(StringBuilder sb, String str, String str1) {
        sb.append(str);
        sb.append(str1);
        return sb.toString();
    }

    public static StringBuilder newBuilder(String str) {
        // The builder starts with str's text.
        return new StringBuilder(str);
    }

    public static String concat(String str, String str1) {
        return str + str1;
    }

    /**
     * A builder started with both parts, for callers that append more.
     */
    public static StringBuilder join(String str, String str1) {
        return new StringBuilder(str).append(str1);
    }

    public static String join(String str, String str1, String str2) {
        return str + str1 + str2;
    }

    public static String append(String str, String str1) {
        return str + str1;
    }

    /**
     * A message followed by the value it is about, separated by a space.
     */
    public static String describe(String message, String value) {
        // Example: ("not found", "a.png") gives "not found a.png".
        return message + " " + value;
    }

    /**
     * Logs the message followed by the value at debug level under the tag.
     */
    public static void logValue(int value, String message, String tag) {
        // No space is added between message and value, unlike describe; ("count: ", 5) logs
        // "count: 5".
        Log.d(tag, message + value);
    }

    /**
     * The language id (1..11) of a saved key_lang_cell_type value; an unknown key throws.
     */
    public static int parseLanguage(String key) {
        // Matching is exact and case-sensitive, and a null key throws NullPointerException at the
        // switch.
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
                // The message has the same form as Enum.valueOf's for an unknown name.
                throw new IllegalArgumentException("No enum constant " + key);
        }
    }
}
