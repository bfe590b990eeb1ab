/*
 * Delivers the outcome of a plain AI request: its body on success, or a code and message on error.
 */
package ai;

/**
 * Receives the reply of a plain (non-streamed) AI request.
 */
public interface AiCallback {
    void onSuccess(String data);

    void onFailure(int retCode, String retMsg);
}
