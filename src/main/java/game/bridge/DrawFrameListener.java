package game.bridge;

import android.util.Log;

import com.cocos.game.CocosGameHandleV2;

import engine.GameHandle;
import host.ActivityResultHandler;
import ui.AnimationUpdateListener;
import app.ui.GameViewModel;
import ui.ListCallback;

/**
 * Fires the first-frame notification once, then detaches itself so later frames do not repeat it.
 */
public final class DrawFrameListener implements CocosGameHandleV2.GameDrawFrameListener {

    public final ListCallback frameHolder;

    public DrawFrameListener(ListCallback frameHolder) {
        this.frameHolder = frameHolder;
    }

    @Override
    public void onDrawFrame(long timestamp) {
        AnimationUpdateListener fh = frameHolder.listener;
        ActivityResultHandler gameStartHost = fh.hostCallback;
        // Without a host callback no first-frame notice is sent, but the listener is still removed
        // below.
        if (gameStartHost != null) {
            Log.v("h6.p0", "onGameStartDraw()");
            ((GameViewModel)gameStartHost.target).loader.onFirstFrame();
        }

        GameHandle gameHandle = fh.game;
        if (gameHandle != null) {
            // Clearing the listener makes this a one-shot; without it onFirstFrame would run on
            // every frame.
            gameHandle.setDrawFrameListener(null);
        }
    }
}
