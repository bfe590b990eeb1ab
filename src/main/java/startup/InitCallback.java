/*
 * Receives the runtime's ready or error outcome at startup and only writes it to the log under the
 * main activity's tag. Neither path changes any state.
 */
package startup;

import android.util.Log;

import app.ui.PackageEventListener;

import engine.GameResult;

/**
 * The login made when the main screen starts: the runtime is stored by GameEnv before this is told,
 * so only the outcome is logged here.
 */
public final class InitCallback implements PackageEventListener {

    @Override
    public final void onRuntimeError(String error) {
        Log.e("global.sud.hellopink.MainActivity", "login failed: " + error);
    }

    @Override
    public final void onRuntimeReady(GameResult result) {
        Log.d("global.sud.hellopink.MainActivity", "login done, runtime ready");
    }
}
