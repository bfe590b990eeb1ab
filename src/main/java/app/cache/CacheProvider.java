/*
 * Gives one ResourceCache, created with the provider and never replaced.
 */
package app.cache;

/** Owns one resource cache. */
public final class CacheProvider {
    public final ResourceCache cache = new ResourceCache();
}
