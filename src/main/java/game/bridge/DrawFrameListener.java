/*
 * Reacts to a drawn game frame. If the session has a host callback, it stops the view model's
 * loading indicator. It then passes null to the session's game handle to clear its draw-frame
 * listener.
 */
package game.bridge;

import android.util.Log;

import com.cocos.game.CocosGameHandleV2;

import engine.GameHandle;
import handlers.ActivityResultHandler;
import app.ui.GameSession2;
import app.ui.GameViewModel;
import app.ui.RuntimeHolder;

public final class DrawFrameListener implements CocosGameHandleV2.GameDrawFrameListener {

    public final RuntimeHolder frameHolder;

    public DrawFrameListener(RuntimeHolder frameHolder) {
        this.frameHolder = frameHolder;
    }

    @Override
    public void onDrawFrame(long timestamp) {
        GameSession2 session = frameHolder.runtime;
        ActivityResultHandler gameStartHost = session.hostCallback;
        if (gameStartHost != null) {
            Log.v("h6.p0", "onGameStartDraw()");
            ((GameViewModel)gameStartHost.target).modelLoader.stopLoading();
        }

        GameHandle gameHandle = session.game;
        if (gameHandle != null) {
            // Passing null unregisters the listener. GameHandleWrapper turns null into clearing
            // the engine's draw-frame listener instead of wrapping it in a new DrawFrameListener.
            gameHandle.setDrawFrameListener(null);
        }
    }
}
