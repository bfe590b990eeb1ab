/*
 * Answers a one-shot AI request. Success sends the reply JSON as is, and failure builds a
 * ret_code/ret_msg object. Either way, the callback leaves the proxy's pending set before the game
 * is notified.
 */
package callbacks;

import ai.AiCallback;

import app.fsm.FsmProxy;

import org.json.JSONObject;

import plugin.PluginExtractTask;

import sdk.ZipUtils;

/**
 * Takes the reply of a game's AI request made with a callback, and sends it, or the failure, to
 * the game. Role 1: the owner is the game proxy's plugin task.
 */
public final class PlayerCallback implements AiCallback {

    public static final String STATE = "app_common_game_ai_callback_result";

    public final int type;
    public final Object owner;

    public PlayerCallback(int type, Object owner) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public void onSuccess(String json) {
        send(json);
    }

    @Override
    public void onFailure(int code, String msg) {
        try {
            // For example, code -1 and msg "timeout" give {"ret_code":-1,"ret_msg":"timeout"}.
            JSONObject obj = new JSONObject();
            obj.put("ret_code", code);
            obj.put("ret_msg", msg);
            send(obj.toString());
        } catch (Exception e) {
            // If building the object throws, the JSON text from errorJson with the message is sent
            // instead.
            send(ZipUtils.errorJson(msg));
        }
    }

    private void send(String json) {
        FsmProxy proxy = (FsmProxy) ((PluginExtractTask) this.owner).data;
        if (proxy.pendingCallbacks != null) {
            // Removed first, because this callback answers only once; the set may be absent, hence
            // the null check.
            proxy.pendingCallbacks.remove(this);
        }
        proxy.notifyStateChange(STATE, json, null);
    }
}
