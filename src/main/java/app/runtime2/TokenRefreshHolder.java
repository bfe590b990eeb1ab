package app.runtime2;

/**
 * Wraps a reference to a TokenRefreshManager so it can be passed around.
 */
public final class TokenRefreshHolder {
    public final TokenRefreshManager refreshManager;

    public TokenRefreshHolder(TokenRefreshManager tokenRefreshManager) {
        this.refreshManager = tokenRefreshManager;
    }

    /** The server no longer accepts the token (ret_code 42001): the SDK is initialized again. */
    public void invalidate() {
        refreshManager.onTokenExpire();
    }
}
