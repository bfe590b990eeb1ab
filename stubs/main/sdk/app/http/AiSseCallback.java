// Stands in for the maker's SDK (the callback of its AI event-stream request), which cannot be had: what
// ComponentHolder's event-stream role hands lines to.
package app.http;

/** Receives an AI event stream: each line, an error, then the end. */
public interface AiSseCallback {
    void onLine(String line);

    void onError(String message);

    void onComplete();
}
