/*
 * Both forms are untyped, so users cast them to what they expect.
 */
package app.entry;

/**
 * A parsed chooser entry with its primary and secondary form.
 */
public final class ZipEntryState {
    public Object primary;
    public Object secondary;
}
