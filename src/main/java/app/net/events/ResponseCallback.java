/*
 * Success carries the raw reply text, unparsed; failure carries a numeric code with its message.
 */
package app.net.events;

/**
 * Receives a request's reply text on success, or a failure code and message.
 */
public interface ResponseCallback {

    void onSuccess(String response);

    void onFailure(int code, String message);
}
