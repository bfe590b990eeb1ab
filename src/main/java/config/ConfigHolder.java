/*
 * Wraps one listener, typed as Object, that is set at construction and never replaced.
 */
package config;

/**
 * Holds the listener that hears the result of a script run in the game (GameHandle.runScript).
 */
public final class ConfigHolder {
    public final Object notifyListener;

    public ConfigHolder(Object notifyListener) {
        this.notifyListener = notifyListener;
    }
}
