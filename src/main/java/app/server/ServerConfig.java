/*
 * Plain data holders with public fields: chatRoute is null until it is assigned, and Route.url is
 * left untyped.
 */
package app.server;

/** The server's routes the SDK sends to; chatRoute is where room chat messages are posted. */
public final class ServerConfig {
    public Route chatRoute;

    /** One route: its address. */
    public static final class Route {
        public Object url;
    }
}
