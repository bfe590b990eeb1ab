/*
 * Holds the token returned by a websocket's gate-token request.
 */
package app.core;

/** The reply of the websocket's gate-token request: the token the socket connects with. */
public final class WsAuth {
    public String token;
}
