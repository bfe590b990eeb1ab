/*
 * The set* methods register the listeners, and the lifecycle calls create, start, stop, pause,
 * play and destroy drive the game. Several listener slots take the app's holder classes rather
 * than dedicated interfaces: RuntimeHolder serves fatal error, exit, subpackage, clipboard, screen
 * state and draw frame, ActivityResultHandler serves permission queries and ComponentHolder serves
 * system permission queries. So one holder class can be registered for several roles. getGameView
 * supplies the view to put on screen, and runScript hands a script to the game along with a
 * ConfigHolder callback.
 */
package engine;

import android.os.Bundle;
import android.view.View;

import app.playback.ComponentHolder;
import app.ui.RuntimeHolder;
import config.ConfigHolder;
import handlers.ActivityResultHandler;

/**
 * A game handle as the screens use it (game.bridge.GameHandleWrapper over the runtime's handle):
 * its lifecycle, its view and audio session, and the listeners of the running game, each given
 * to the engine through its game.bridge adapter.
 */
public interface GameHandle {
    void setCallback(GameStateCallback callback);

    void setFatalErrorListener(RuntimeHolder listener);

    void setExitListener(RuntimeHolder l);

    void setLoadSubpackageListener(RuntimeHolder l);

    void setQueryClipboardListener(RuntimeHolder l);

    void setQueryPermissionListener(ActivityResultHandler l);

    void setScreenStateListener(RuntimeHolder sc);

    void setQuerySystemPermissionListener(ComponentHolder sp);

    void setCustomCommandListener(CustomCommandReceiver l);

    void create();

    void start(String roomInfo);

    void stop(String roomInfo);

    void setDrawFrameListener(RuntimeHolder l);

    void pause();

    void play();

    /**
     * Returns whether the options were taken; here the room info is a Bundle, while start and stop
     * take it as a string.
     */
    boolean setGameStartOptions(String gameId, Bundle roomInfo);

    void destroy();

    View getGameView();

    void runScript(String script, ConfigHolder callback);

    GameAudioSession getGameAudioSession();
}
