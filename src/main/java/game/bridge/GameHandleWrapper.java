/*
 * Adapts the engine's CocosGameHandleV2 to the app's GameHandle interface. Lifecycle calls
 * (create, start, stop, pause, play, destroy) and the view, start-options and script calls forward
 * directly to the wrapped handle. Each set...Listener method wraps the app-side receiver in a
 * matching adapter class from this package and installs it on the engine handle. The constructor
 * registers a GameStateListener that holds this wrapper. setCallback only stores the callback in a
 * public field on the wrapper.
 */
package game.bridge;

import android.os.Bundle;
import android.view.View;

import com.cocos.game.CocosGameHandleV2;

import app.playback.ComponentHolder;
import app.cocos.bridge.AudioSessionWrapper;
import app.ui.RuntimeHolder;
import engine.CustomCommandReceiver;
import engine.GameAudioSession;
import handlers.ActivityResultHandler;
import engine.GameStateCallback;
import engine.GameHandle;
import config.ConfigHolder;

public final class GameHandleWrapper implements GameHandle {

    public final CocosGameHandleV2 gameHandle;

    /**
     * Public and mutable; it stays null until setCallback is called.
     */
    public GameStateCallback callback;

    public GameHandleWrapper(CocosGameHandleV2 gameHandle) {
        // The listener is given this wrapper, and it is registered only after gameHandle has been
        // assigned on the next line.
        GameStateListener gameStateListener = new GameStateListener(this);

        this.gameHandle = gameHandle;
        gameHandle.setGameStateListener(gameStateListener);
    }

    @Override
    public void setCallback(GameStateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setFatalErrorListener(RuntimeHolder listener) {
        GameFatalErrorListener adapter = new GameFatalErrorListener(listener);
        gameHandle.setGameFatalErrorListener(adapter);
    }

    @Override
    public void setExitListener(RuntimeHolder l) {
        GameExitListener listener = new GameExitListener(l);
        gameHandle.setGameQueryExitListener(listener);
    }

    @Override
    public void setLoadSubpackageListener(RuntimeHolder l) {
        SubpackageLoadListener listener = new SubpackageLoadListener(l);
        gameHandle.setGameLoadSubpackageListener(listener);
    }

    @Override
    public void setQueryClipboardListener(RuntimeHolder l) {
        ClipboardListener listener = new ClipboardListener(l);
        gameHandle.setGameQueryClipboardListener(listener);
    }

    /**
     * Unlike most setters here, this one takes an ActivityResultHandler rather than a
     * RuntimeHolder.
     */
    @Override
    public void setQueryPermissionListener(ActivityResultHandler l) {
        PermissionListener listener = new PermissionListener(l);
        gameHandle.setGameQueryPermissionListener(listener);
    }

    @Override
    public void setScreenStateListener(RuntimeHolder sc) {
        ScreenStateListener listener = new ScreenStateListener(sc);
        gameHandle.setGameScreenStateChangeListener(listener);
    }

    @Override
    public void setQuerySystemPermissionListener(ComponentHolder sp) {
        // PermissionQueryListener casts this holder's target to a RuntimeCommandHandler when the
        // engine asks about a system permission.
        PermissionQueryListener listener = new PermissionQueryListener(sp);
        gameHandle.setGameQuerySystemPermissionListener(listener);
    }

    @Override
    public void setCustomCommandListener(CustomCommandReceiver l) {
        CustomCommandListener listener = new CustomCommandListener(l);
        gameHandle.setCustomCommandListener(listener);
    }

    @Override
    public void create() {
        gameHandle.create();
    }

    @Override
    public void start(String roomInfo) {
        gameHandle.start(roomInfo);
    }

    @Override
    public void stop(String roomInfo) {
        gameHandle.stop(roomInfo);
    }

    @Override
    public void setDrawFrameListener(RuntimeHolder l) {
        CocosGameHandleV2 gameHandle = this.gameHandle;
        // Null must clear the engine listener rather than build a DrawFrameListener around null.
        // DrawFrameListener relies on this to unregister itself after a frame.
        if (l == null) {
            gameHandle.setGameDrawFrameListener(null);
        }
        else {
            DrawFrameListener fl = new DrawFrameListener(l);
            gameHandle.setGameDrawFrameListener(fl);
        }
    }

    @Override
    public void pause() {
        gameHandle.pause();
    }

    @Override
    public void play() {
        gameHandle.play();
    }

    @Override
    public boolean setGameStartOptions(String gameId, Bundle roomInfo) {
        return gameHandle.setGameStartOptions(gameId, roomInfo);
    }

    @Override
    public void destroy() {
        gameHandle.destroy();
    }

    @Override
    public View getGameView() {
        return gameHandle.getGameView();
    }

    @Override
    public void runScript(String script, ConfigHolder callback) {
        // Every run gets a new GameRunScriptListener around the given config holder.
        GameRunScriptListener adapter = new GameRunScriptListener(callback);
        gameHandle.runScript(script, adapter);
    }

    @Override
    public GameAudioSession getGameAudioSession() {
        // Builds a new AudioSessionWrapper on each call around whatever session the engine
        // returns.
        return new AudioSessionWrapper(gameHandle.getGameAudioSession());
    }
}
