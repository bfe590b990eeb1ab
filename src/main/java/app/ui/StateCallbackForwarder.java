package app.ui;

import android.os.Bundle;

import app.cocos.bridge.CustomCommandCallback;
import engine.CustomCommandReceiver;
import handlers.ActivityResultHandler;

/**
 * Forwards custom commands to the host GameViewModel's commandHandler. Commands are dropped while
 * no host callback is attached.
 */
public final class StateCallbackForwarder implements CustomCommandReceiver {
    public final GameSession2 runtime;

    public StateCallbackForwarder(GameSession2 runtime) {
        this.runtime = runtime;
    }

    @Override
    public void onCustomCommand(CustomCommandCallback command, Bundle bundle) {
        ActivityResultHandler host = runtime.hostCallback;
        if (host != null) {
            ((GameViewModel) host.target).commandHandler.onCustomCommand(command, bundle);
        }
    }
}
