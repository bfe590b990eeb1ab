/*
 * Wraps a command's callback so this object answers it at most once, whatever mix of finish, fail
 * and complete the caller makes.
 */
package bridge;

import android.util.Log;

import com.cocos.game.CocosGameHandleV2;

import app.cocos.bridge.CustomCommandCallback;

/**
 * The answer of one interactive command (modal, action sheet): values are pushed to result, then
 * the call ends once, either with finish (success) or fail; complete ends a call that is still
 * open and otherwise only logs.
 */
public final class ApiCallback {
    public final CocosGameHandleV2.CustomCommandHandle result;
    public final CustomCommandCallback command;
    /**
     * Set by the first finish or fail; after that, later calls do nothing.
     */
    public boolean done;

    public ApiCallback(CustomCommandCallback command) {
        this.command = command;
        this.result = command.handle;
    }

    public void finish() {
        if (!done) {
            done = true;
            command.reportSuccess();
        }
    }

    public void fail(String message) {
        if (!done) {
            done = true;
            command.reportFailure(message);
        }
    }

    public void complete(String message) {
        Log.d("rt_interaction", "complete: " + message);
        // complete always reports success, never failure, whatever message it logs.
        finish();
    }
}
