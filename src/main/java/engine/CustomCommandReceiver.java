/*
 * A single-method listener: the command object carries the way back for the answer, and an Android
 * Bundle comes with it.
 */
package engine;

import android.os.Bundle;

/**
 * Receives a custom command that the running game sends, with the handle its answer goes through.
 */
public interface CustomCommandReceiver {
    void onCustomCommand(app.cocos.bridge.CustomCommandCallback command, Bundle bundle);
}
