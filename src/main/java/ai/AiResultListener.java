/*
 * Interface with a single callback that takes each result string of an AI request.
 */
package ai;

/**
 * Receives the result JSON of an AI request ({request_id, ret_code, ret_msg, ...}), one call per
 * streamed line or error.
 */
public interface AiResultListener {
    void onResult(String json);
}
