/*
 * A mutable pair of flags with no locking; a new entry starts pending and not from assets.
 */
package embedcache;

/** What is known of a game's embedded package this run: still pending, and whether the assets had it. */
public final class CacheEntry {
    public boolean pending = true;
    public boolean fromAssets;
}
