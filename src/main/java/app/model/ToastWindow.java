/*
 * Holds the init reply as fields through parse. Missing keys become empty strings or 0, so an
 * absent expire_in gives a token lifetime of 0 seconds.
 */
package app.model;

import app.paths.ApiPaths;

import org.json.JSONObject;

/**
 * What the SDK init returns for the app: its id, the SDK token and its lifetime, the account the
 * token belongs to, and the paths of the SDK's report and token-refresh APIs.
 */
public final class ToastWindow {
    public String appId;
    public String token;
    public long expireSeconds;
    public String accountId;
    public ApiPaths paths;

    /** Reads the init reply's data object. */
    public static ToastWindow parse(JSONObject data) {
        ToastWindow info = new ToastWindow();
        info.appId = data.optString("app_id");
        info.token = data.optString("token");
        info.expireSeconds = data.optLong("expire_in");
        info.accountId = data.optString("account_id");
        // report_path and refresh_token_path are grouped as the primary and secondary entries of
        // one ApiPaths.
        ApiPaths paths = new ApiPaths();
        paths.primary = data.optString("report_path");
        paths.secondary = data.optString("refresh_token_path");
        info.paths = paths;
        return info;
    }
}
