/*
 * Relays engine game-state events (the pre-change, the completed change and the failure) to the
 * GameStateCallback currently set on the GameHandleWrapper.
 */
package game.bridge;

import com.cocos.game.CocosGameHandleV2;

import engine.GameStateCallback;

public class GameStateListener implements CocosGameHandleV2.GameStateChangeListener {
    public final GameHandleWrapper gameHandle;

    public GameStateListener(GameHandleWrapper gameHandle) {
        this.gameHandle = gameHandle;
    }

    @Override
    public void onFailure(int state, int from, Throwable error) {
        // The callback is read fresh for each event, so setting or clearing it on the wrapper
        // takes effect at once. While it is null, events are dropped silently.
        GameStateCallback gameStateCallback = gameHandle.callback;
        if (gameStateCallback != null) {
            gameStateCallback.onFailure(state, from, error);
        }
    }

    @Override
    public void onStateChanged(int state, int from) {
        GameStateCallback gameStateCallback = gameHandle.callback;
        if (gameStateCallback != null) {
            gameStateCallback.onStateChanged(state, from);
        }
    }

    @Override
    public void preStateChange(int state, int from) {
        GameStateCallback gameStateCallback = gameHandle.callback;
        if (gameStateCallback != null) {
            gameStateCallback.preStateChange(state, from);
        }
    }
}
