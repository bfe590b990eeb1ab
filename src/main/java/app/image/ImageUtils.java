/*
 * Holds static shared objects. hexChars gives the lowercase digit for each value from 0 to 15; for
 * example, hexChars[10] is a.
 */
package app.image;

/**
 * Shared buffers of the picture code: the cache-key builder and the hex digits.
 */
public final class ImageUtils {
    public static final StringBuilder KEY_BUILDER = new StringBuilder();
    public static final char[] hexChars = "0123456789abcdef".toCharArray();

    private ImageUtils() {
    }
}
