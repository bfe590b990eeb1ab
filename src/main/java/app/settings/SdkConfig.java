/*
 * Mutable holder with one untyped field, which is null until assigned.
 */
package app.settings;

/** The SDK's settings from the server; server is an {@link app.server.ServerConfig}. */
public final class SdkConfig {
    public Object server;
}
