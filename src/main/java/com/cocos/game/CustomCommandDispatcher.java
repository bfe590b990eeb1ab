/*
 * Routes calls that arrive through CustomCommandJNI to Java listeners. A script completion goes to
 * the GameRunScriptListener passed in as the completion object. An async command goes to
 * commandListener with a CustomCommandResult bound to its callbackId. A sync command writes
 * straight into the extraResults Bundle through a BundleCommandResult. The constructor also
 * registers a CustomCommandStateListener on the game system.
 */
package com.cocos.game;

import android.os.Bundle;
import android.util.Log;

public final class CustomCommandDispatcher extends CustomCommandJNI {

    /**
     * Optional listener; while it is null, async commands fail with "unsupported" and sync
     * commands log a warning and return.
     */
    public CocosGameHandleV2.CustomCommandListener commandListener;
    public final GameSystemJNI gameSystem;


    public CustomCommandDispatcher(GameSystemJNI gameSystem) {
        super();
        this.gameSystem = gameSystem;

        gameSystem.addGameStateChangeListener(new CustomCommandStateListener(this));
    }

    @Override
    public final void _onRunScriptComplete(Object completion, boolean success, String result, Bundle extraResult, String errorMsg) {
        CocosGameHandleV2.GameRunScriptListener callback = (CocosGameHandleV2.GameRunScriptListener) completion;
        // A null completion means nobody is waiting, so the outcome is dropped.
        if(callback == null){
            return;
        }
        if (success) {
            callback.onSuccess(result, extraResult);
        } else {
            // The native error message is wrapped in a Throwable, because the listener only
            // accepts that type.
            callback.onFailure(new Throwable(errorMsg));
        }
    }

    @Override
    public final void _callCustomCommand(int callbackId, Object extraArgs) {
        CustomCommandResult result = new CustomCommandResult(this, callbackId);
        if(commandListener == null) {
            // Even without a listener, the async call is answered through the result object, so
            // the callbackId still gets a reply.
            result.failure("unsupported");
        } else {
            Bundle bundle = (Bundle) extraArgs;
            commandListener.onCallCustomCommand(result, bundle);
        }
    }

    @Override
    public final void _callCustomCommandSync(Bundle extraArgs, Bundle extraResults) {
        if(commandListener == null){
            CocosRuntimeLogJNI.Log(Log.INFO, "rt_custom_command_java", "customCommandListener not set");
            Log.w("rt_custom_command_java", "customCommandListener not set");
            // extraResults is left untouched here, so the caller gets the bundle back as it passed
            // it in.
            return;
        }
        commandListener.onCallCustomCommandSync(new BundleCommandResult(extraResults), extraArgs);
    }
}
