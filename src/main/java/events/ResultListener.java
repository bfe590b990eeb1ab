/*
 * Both methods return nothing, so a listener must keep any result it needs itself.
 */
package events;

/**
 * The outcome of one SDK request: the reply body, or a code and message.
 */
public interface ResultListener {

    void onSuccess(String body);

    void onFailure(int code, String message);
}
