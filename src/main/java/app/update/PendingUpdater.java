/*
 * Base for a deferred update whose subclass supplies apply; update is the static entry that runs
 * it.
 */
package app.update;

/**
 * An update posted once until it runs (pending), then run by PackageListFailTask 24 through
 * update().
 */
public abstract class PendingUpdater {
    public boolean pending;

    public abstract void apply();

    public static void update(PendingUpdater updater) {
        updater.apply();
    }
}
