/*
 * Wraps one handle, typed as Object and fixed at construction.
 */
package core;

/**
 * A loaded game runtime core as the screens hold it; handle is the runtime's CocosGameCoreHandle.
 */
public final class CoreHandle {
    public final Object handle;

    public CoreHandle(Object handle) {
        this.handle = handle;
    }
}
