/*
 * Implementers get lines one at a time as text, and errors only as a message, with no code.
 */
package app.http;

/** Receives an AI event stream: each line, an error, then the end. */
public interface AiSseCallback {
    void onLine(String line);

    void onError(String message);

    void onComplete();
}
