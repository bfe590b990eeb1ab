/*
 * Forwards each reply line to the game as STATE, through the proxy held by its owner.
 */
package callbacks;

import ai.AiResultListener;

import app.fsm.FsmProxy;

import plugin.PluginExtractTask;

/**
 * Takes each streamed line of a game's AI request's reply and sends it to the game. Role 1: the owner is the game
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
        // A streamed reply comes line by line, so the callback stays held for the later lines.
        FsmProxy proxy = (FsmProxy) ((PluginExtractTask) this.owner).data;
        // Nothing is removed from the proxy's pending callbacks here, unlike the one-shot reply
        // path.
        proxy.notifyStateChange(STATE, json, null);
    }
}
