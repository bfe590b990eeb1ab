package callbacks;

import ai.AiResultListener;

import app.fsm.FsmProxy;

import plugin.PluginExtractTask;

/**
 * Takes the reply of a game's AI request and sends it to the game. Role 1: the owner is the game
 * proxy's plugin task.
 */
public final class AiRequestCallback implements AiResultListener {

    public static final String STATE = "app_common_game_ai_result";

    public final int type;
    public final Object owner;

    public AiRequestCallback(int type, Object owner) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public void onResult(String json) {
        FsmProxy proxy = (FsmProxy) ((PluginExtractTask) this.owner).fsmProxy;
        if (proxy.pendingCallbacks != null) {
            proxy.pendingCallbacks.remove(this);
        }
        proxy.notifyStateChange(STATE, json, null);
    }
}
