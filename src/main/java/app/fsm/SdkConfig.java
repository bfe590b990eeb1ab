/*
 * Only the authorization secret is held; it stays null until set.
 */
package app.fsm;

/**
 * The app's SDK settings that the proxy passes on to the game.
 */
public final class SdkConfig {
    public String authorizationSecret;
}
