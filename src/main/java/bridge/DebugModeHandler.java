/*
 * Sets the global debug flag from the payload's boolean "debug" field and answers the sink with a
 * success JSON. If the payload isn't JSON or lacks a boolean "debug", the flag stays unchanged and
 * the fixed failure JSON is sent.
 */
package bridge;

import engine.BridgeHandler;
import engine.DebugFlags;

import callbacks.ResultSink;

import org.json.JSONObject;

public final class DebugModeHandler implements BridgeHandler {

    public DebugModeHandler() {
    }

    @Override
    public final void handle(String command, String source, String target, String dataJson, ResultSink sink) {
        try {
            JSONObject obj = new JSONObject(dataJson);
            DebugFlags.enabled = obj.getBoolean("debug");
            sink.success("{\"ret_code\":0, \"ret_msg\":\"success\"}");
        } catch (Exception e) {
            sink.failure("{\"ret_code\":-1, \"ret_msg\":\"json serialize fail\"}");
        }

    }
}
