/*
 * Holds the websocket that a gate-token request's reply is delivered to.
 */
package app.activity;

/** The callback of a websocket's gate-token request: the socket (a GipWebSocket) it is for. */
public final class ActivityResultHandler {
    public final Object webSocket;

    public ActivityResultHandler(Object webSocket) {
        this.webSocket = webSocket;
    }
}
