/*
 * The single shared instance keeps its entries in a concurrent map, so several threads can add and
 * read them without locking.
 */
package embedcache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The embedded packages handled this run, by decimal game id. */
public final class CacheRegistry {
    public static final CacheRegistry INSTANCE = new CacheRegistry();
    public final Map<String, CacheEntry> entries = new ConcurrentHashMap<>();
}
