/*
 * Unset, maxSize is 0 and so means the default.
 */
package app.model;

/** The size budget of a captured log, in characters; 0 or less means the default. */
public final class LogLimitConfig {
    public long maxSize;
}
