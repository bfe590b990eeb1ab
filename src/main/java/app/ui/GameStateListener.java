/*
 * Applies game state changes to the shared GameSession2. On state 0 it finishes the host activity
 * after a requested quit, then relaunches a pending or last game. On state 1 it starts a created
 * game that has just left state 0. On state 2 it plays the game once after a start. Failures are
 * only logged unless a quit was requested. In that case a debugger-wait failure drops this
 * process's cache entry and exits.
 */
package app.ui;

import android.os.Process;
import android.util.Log;

import engine.GameStateCallback;
import handlers.ActivityResultHandler;

import java.util.HashMap;

public final class GameStateListener implements GameStateCallback {
    public final GameSession2 runtime;

    public GameStateListener(GameSession2 runtime) {
        this.runtime = runtime;
    }

    @Override
    public void preStateChange(int previous, int current) {

    }

    @Override
    public void onStateChanged(int previous, int current) {
        // Stored first and for every state, including values that match no case.
        runtime.state = current;
        switch (current) {
            // unavailable
            case 0:
                Log.d("running_model", "game state change to GAME_STATE_UNAVAILABLE " + previous);
                // A requested quit finishes the activity, unless it is being recreated for a
                // configuration change, but the pending or last game checks below still run.
                if (runtime.quitRequested) {
                    ActivityResultHandler handler = runtime.hostCallback;
                    if (handler != null && !runtime.activity.isChangingConfigurations()) {
                        Log.v("h6.p0", "onGameExitSuccess()");
                        ((GameViewModel) handler.target).activity.finish();
                    }
                }
                // pendingGame wins over lastGame. lastGame is cleared after launch so it is
                // relaunched only once; pendingGame is not cleared here.
                if (runtime.pendingGame != null) {
                    runtime.launch(runtime.pendingGame, runtime.gameOptions);
                } else if (runtime.lastGame != null) {
                    runtime.launch(runtime.lastGame, runtime.gameOptions);
                    runtime.lastGame = null;
                }
                break;
            // waiting
            case 1:
                // Starts only on the 0 to 1 transition, with nothing loaded and the game created;
                // other routes into state 1 do nothing.
                if (!runtime.loaded && runtime.game != null && previous == 0 && runtime.created) {
                    Log.d("running_model", "game state change to GAME_STATE_WAITING");
                    runtime.game.start(null);
                }
                break;
            case 2:
                // starting is a one-shot flag that is cleared even when play() is skipped.
                if (runtime.starting) {
                    runtime.starting = false;
                    if (!runtime.loaded && runtime.currentGame != null && runtime.game != null) {
                        Log.d("running_model", "play game");
                        runtime.game.play();
                    }
                }
                break;
        }
    }

    @Override
    public void onFailure(int previous, int current, Throwable t) {
        if (!runtime.quitRequested) {
            Log.w("running_model", new StringBuilder("game state change failed: from=").append(previous).append(" to=").append(current).append(" error=").append(t.getMessage()).toString());
            return;
        }
        if (runtime.hostCallback != null) {
            // Matched on the exact message text. The entry keyed by this pid is removed, then
            // System.exit(0) ends the process, so the log below is never reached on this path.
            if ("exitGame.waitingDebuggerConnect".equals(t.getMessage())) {
                HashMap cache = GameEnv.cache;
                Integer key = Process.myPid();
                cache.remove(key);
                System.exit(0);
            } else {
                Log.e("h6.p0", "onGameExitFailure:", t);
            }
        }
        // Logged whenever a quit was requested and the process did not exit, including when
        // hostCallback is null.
        Log.e("running_model", "game exit failed:" + t);
    }
}
