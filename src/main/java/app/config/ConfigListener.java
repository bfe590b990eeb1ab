/*
 * Single-method listener that is told to run whatever actions are pending.
 */
package app.config;

/**
 * Told when a pending action may run.
 */
public interface ConfigListener {
    void dispatchPending();
}
