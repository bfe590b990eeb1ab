package game.bridge;

import com.cocos.game.CocosGameHandleV2;

import app.ui.GameCallbackProxy;
import app.ui.GameState;
import callbacks.RuntimeCallback;

public class GameExitListener implements CocosGameHandleV2.GameQueryExitListener {
    public final GameCallbackProxy exitHost;

    public GameExitListener(GameCallbackProxy exitHost) {
        this.exitHost = exitHost;
    }

    @Override
    public void onQueryExit(String info, String extra) {
        GameState gameState = exitHost.runtime;
        RuntimeCallback runtimeCallback = gameState.hostCallback;
        runtimeCallback.getClass();
        gameState.quit2();
    }
}
