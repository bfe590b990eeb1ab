/*
 * Relays game-handle creation results from the runtime to the app's GameCallback, wrapping a
 * created handle in GameHandleWrapper; RuntimeProxy.createGameHandle installs this listener.
 */
package game.bridge;

import com.cocos.game.CocosGameHandleV2;
import com.cocos.game.CocosGameRuntimeV2;

public class GameCreateListener implements CocosGameRuntimeV2.GameHandleCreateListener {
    public final gameruntime.GameCallback callback;

    public GameCreateListener(gameruntime.GameCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Throwable error) {
        // A failure passes the engine's Throwable through unchanged.
        this.callback.onFailure(error);
    }

    @Override
    public void onSuccess(CocosGameHandleV2 handle) {
        this.callback.onGameCreated(new GameHandleWrapper(handle));
    }
}
