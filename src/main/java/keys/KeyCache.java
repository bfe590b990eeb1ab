/*
 * One static concurrent map shared by all threads for the life of the process, keyed by the key's
 * encoded text.
 */
package keys;

import java.security.Key;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keys built from their encoded text, kept by that text.
 */
public final class KeyCache {
    public static final Map<String, Key> cache = new ConcurrentHashMap<>();

    private KeyCache() {
    }
}
