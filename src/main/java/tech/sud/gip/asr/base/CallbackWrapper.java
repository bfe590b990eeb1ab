/*
 * Forwards both creation outcomes unchanged to the wrapped callback, while sdk and kind are only
 * stored alongside it.
 */
package tech.sud.gip.asr.base;

import engine.GameHandle;

import gameruntime.GameCallback;

/**
 * The SDK's wrapper of a game-creation callback (kind 10): the SDK app info the game was created
 * under rides along, and the outcome goes on to the wrapped callback.
 */
public final class CallbackWrapper implements GameCallback {
    public final GameCallback callback;
    public final Object sdk;
    public final int kind;

    public CallbackWrapper(GameCallback callback, Object sdk, int kind, boolean flag) {
        this.callback = callback;
        this.sdk = sdk;
        this.kind = kind;
    }

    @Override
    public void onGameCreated(GameHandle handle) {
        // Nothing happens before or after forwarding, so the wrapped callback sees exactly the
        // runtime's handle or error.
        this.callback.onGameCreated(handle);
    }

    @Override
    public void onFailure(Throwable error) {
        this.callback.onFailure(error);
    }
}
