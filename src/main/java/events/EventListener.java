/*
 * Success carries the uploaded image's URL as a string; failure carries an int and a message.
 */
package events;

/**
 * Outcome of an upload: the uploaded file's URL, or an error code with its message.
 */
public interface EventListener {
    void onFailure(int reqId, String errMsg);

    void onSuccess(String imgUrl);
}
