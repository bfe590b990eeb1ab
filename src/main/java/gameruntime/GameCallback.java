/*
 * Success hands over the new engine.GameHandle; failure passes the throwable from creation.
 */
package gameruntime;

/**
 * Told how creating a game handle ended.
 */
public interface GameCallback {
    void onGameCreated(engine.GameHandle handle);

    void onFailure(Throwable error);
}
