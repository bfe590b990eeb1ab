/*
 * Uses Android's Base64 with the DEFAULT flag, which accepts line breaks; malformed input throws
 * IllegalArgumentException.
 */
package keys;

import android.util.Base64;

/**
 * Base64 text to bytes.
 */
public final class Base64Codec {
    private Base64Codec() {
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
