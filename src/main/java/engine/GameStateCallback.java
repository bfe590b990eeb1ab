/*
 * Every call carries the new state and the previous one; onFailure also carries the error for that
 * transition.
 */
package engine;

/**
 * Hears the game handle's state changes (GAME_STATE_* values of CocosGameHandleV2).
 */
public interface GameStateCallback {
    void preStateChange(int state, int from);

    void onStateChanged(int state, int from);

    void onFailure(int state, int from, Throwable error);
}
