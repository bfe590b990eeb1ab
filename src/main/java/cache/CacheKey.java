package cache;

/**
 * Key of a disk-cache entry.
 */
public interface CacheKey {
}
