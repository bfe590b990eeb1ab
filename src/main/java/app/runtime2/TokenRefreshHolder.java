package app.runtime2;

/**
 * Wraps a reference to a TokenRefreshManager so it can be passed around.
 */
public final class TokenRefreshHolder {
    public final TokenRefreshManager refreshManager;

    public TokenRefreshHolder(TokenRefreshManager tokenRefreshManager) {
        this.refreshManager = tokenRefreshManager;
    }
}
