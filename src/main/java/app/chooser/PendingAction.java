/*
 * Single-method callback for deferred work, run later through invoke.
 */
package app.chooser;

/**
 * An action kept until its loader is ready.
 */
public interface PendingAction {
    void invoke();
}
