/*
 * handle receives the raw JSON payload of the state and must answer through the given sink.
 */
package engine;

import callbacks.ResultSink;

/**
 * Serves one state a game sends through the state machine. The reply goes back through the sink.
 */
public interface BridgeHandler {

    void handle(String command, String source, String target, String dataJson, ResultSink sink);
}
