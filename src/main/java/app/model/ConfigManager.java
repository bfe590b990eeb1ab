/*
 * The slots are untyped and public, so readers cast first and second by the kind of reply; value
 * defaults to 0.
 */
package app.model;

/**
 * A reply's result as three slots: value the code, first and second what the reply carries (for a
 * token refresh the access token and the refresh token, value the lifetime in seconds; for a
 * failure first the message).
 */
public final class ConfigManager {
    public Object first;
    public Object second;
    public int value;
}
