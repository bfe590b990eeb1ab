/*
 * Handles the game's exit request by ending the current session with quit2; the info and extra
 * strings from the engine are not used.
 */
package game.bridge;

import com.cocos.game.CocosGameHandleV2;

import app.ui.GameSession2;
import app.ui.RuntimeHolder;
import handlers.ActivityResultHandler;

public class GameExitListener implements CocosGameHandleV2.GameQueryExitListener {
    public final RuntimeHolder exitHost;

    public GameExitListener(RuntimeHolder exitHost) {
        this.exitHost = exitHost;
    }

    @Override
    public void onQueryExit(String info, String extra) {
        // The session is read through the holder on every call, so quit2 runs on whichever session
        // the holder refers to at that moment.
        GameSession2 gameState = exitHost.runtime;
        ActivityResultHandler runtimeCallback = gameState.hostCallback;
        runtimeCallback.getClass();
        gameState.quit2();
    }
}
