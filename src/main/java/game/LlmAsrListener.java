/*
 * Each speech result becomes one JSON object with uid, name and text, pushed to the game as a
 * state change under STATE through the FsmProxy given at construction.
 */
package game;

import app.fsm.FsmProxy;

import org.json.JSONObject;

import tech.sud.logger.LogUtils;

/**
 * Sends the large model session's speech results to the game.
 */
public class LlmAsrListener {

    public static final String STATE = "app_common_game_llm_asr_result";

    public final FsmProxy proxy;

    public LlmAsrListener(FsmProxy proxy) {
        this.proxy = proxy;
    }

    public void onResult(String uid, String name, String text) {
        // Any exception, from building the JSON or from the proxy, is logged to file and
        // swallowed, so the caller never sees a failure.
        try {
            JSONObject obj = new JSONObject();
            obj.put("uid", uid);
            obj.put("name", name);
            obj.put("text", text);
            proxy.notifyStateChange(STATE, obj.toString(), null);
        } catch (Exception e) {
            LogUtils.file("LlmAsrListener", "onResult error:" + LogUtils.getErrorInfo(e));
        }
    }
}
