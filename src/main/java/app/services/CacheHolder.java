/*
 * Mutable holder with one untyped field, which is null until assigned.
 */
package app.services;

/** Holds the provider (an {@link app.cache.CacheProvider}) whose cache BackgroundTask fills. */
public final class CacheHolder {
    public Object provider;
}
