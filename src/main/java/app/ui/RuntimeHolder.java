/*
 * Holds one fixed GameSession2 reference.
 */
package app.ui;

public final class RuntimeHolder {
    public final GameSession2 runtime;

    public RuntimeHolder(GameSession2 runtime) {
        this.runtime = runtime;
    }
}
