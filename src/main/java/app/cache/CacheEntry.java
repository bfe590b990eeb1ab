/*
 * Holds a cached resource's integer id; the entry is mutable.
 */
package app.cache;

/** One cached resource, by id. */
public final class CacheEntry {
    public int id;
}
