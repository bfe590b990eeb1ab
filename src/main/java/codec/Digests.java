/*
 * Hashes text with MD5 and renders byte arrays as hex text. digest hashes the text's UTF-8 bytes
 * and hands the result to toHex in lowercase.
 */
package codec;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as hex text.
 */
public final class Digests {
    private Digests() {
    }

    /** The MD5 of the text's UTF-8 bytes, as 32 lowercase hex chars. */
    public static String digest(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return toHex(md5.digest(text.getBytes(StandardCharsets.UTF_8)), false);
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is rethrown unchecked. Every Java platform must provide MD5,
            // so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /** Two hex chars per byte, upper or lower case; an empty string for null. */
    public static String toHex(byte[] bytes, boolean upperCase) {
        if (bytes == null) {
            return "";
        }
        char[] digits = (upperCase ? "0123456789ABCDEF" : "0123456789abcdef").toCharArray();
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns a signed byte such as -1 into 255; without it, v >>> 4 would index
            // outside the 16-entry table. Example: -1 gives 255, so digits[15] twice, "ff"; 0x3C
            // gives "3c".
            int v = bytes[i] & 0xFF;
            out[i * 2] = digits[v >>> 4];
            out[i * 2 + 1] = digits[v & 0x0F];
        }
        return new String(out);
    }
}
