package app.ui;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import base.BaseHolder;

/**
 * Gives one short session id per process, computed once when the class loads; the login sends it
 * as the user id. An instance is GameEnv's dispatcher: its handler (main thread) receives the
 * login reply.
 */
public final class SessionIdHolder extends BaseHolder {
    public static final String sessionId;

    static {
        String str;
        String uuid = UUID.randomUUID().toString();
        try {
            byte[] digest = MessageDigest.getInstance("md5").digest(uuid.getBytes());
            int i = 0;
            // BigInteger drops leading zero bytes, so the hex is left-padded to 32 digits; for
            // example 30 digits get two zeros.
            String str2 = new BigInteger(1, digest).toString(16);
            while (i < 32 - str2.length()) {
                str2 = "0".concat(str2);
                i++;
            }
            // Keeps hex digits 8 to 15, so the id is 8 characters long.
            str = str2.substring(8, 16);
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the full UUID string is used instead.
            str = uuid;
        }
        sessionId = str;
    }
}
