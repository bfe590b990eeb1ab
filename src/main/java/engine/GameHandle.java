package engine;

import android.os.Bundle;
import android.view.View;

import app.playback.ComponentHolder;
import app.ui.GameCallbackProxy;
import app.ui.RuntimeHolder;
import app.ui.SubpackageHost;
import callbacks.RuntimeCallback;
import config.ConfigHolder;
import screen.RemoveResult;
import ui.ListCallback;

/**
 * A game handle as the screens use it (game.bridge.GameHandleWrapper over the runtime's handle):
 * its lifecycle, its view and audio session, and the listeners of the running game, each given
 * to the engine through its game.bridge adapter.
 */
public interface GameHandle {
    void setCallback(GameStateCallback callback);

    void setFatalErrorListener(GameCallbackProxy listener);

    void setExitListener(GameCallbackProxy l);

    void setLoadSubpackageListener(SubpackageHost l);

    void setQueryClipboardListener(RuntimeHolder l);

    void setQueryPermissionListener(RuntimeCallback l);

    void setScreenStateListener(RemoveResult sc);

    void setQuerySystemPermissionListener(ComponentHolder sp);

    void setCustomCommandListener(CustomCommandReceiver l);

    void create();

    void start(String roomInfo);

    void stop(String roomInfo);

    void setDrawFrameListener(ListCallback l);

    void pause();

    void play();

    boolean setGameStartOptions(String gameId, Bundle roomInfo);

    void destroy();

    View getGameView();

    void runScript(String script, ConfigHolder callback);

    GameAudioSession getGameAudioSession();
}
