/*
 * Success hands over the GameResult that the screens then use; failure passes the throwable.
 */
package engine;

/**
 * Told how creating the game runtime ended: the runtime, or the failure.
 */
public interface RuntimeLoadCallback {
    void onSuccess(GameResult result);

    void onFailure(Throwable throwable);
}
