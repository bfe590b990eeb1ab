/*
 * Turns the init reply's data object into plain fields with parse. Nothing is validated, so
 * missing keys leave empty strings, zeros or null nested configs.
 */
package app.model;

import app.ui.GameSession;

import org.json.JSONObject;

/**
 * The SDK config the server sends at init: the app id, the session's addresses and keys, the log
 * size budget, the AI endpoints and the log upload endpoint.
 */
public class ConfigHolder {
    public String appId;
    /**
     * The session: serializable the SDK server's address, first the SDK token, second the game
     * key, third the game id, fifth the large-model websocket address.
     */
    public GameSession session;
    public LogLimitConfig logLimit;
    public ModelApiCfg modelApiCfg;
    public LogReportCfg logReportCfg;
    /** Whether the package manager checks embedded packages' versions (null: it does). */
    public policy.VersionPolicy versionPolicy;

    /** model_api_cfg: the streamed (sse) and plain (ai_normal) AI URLs. */
    public static class ModelApiCfg {
        public String sseUrl;
        public String aiNormalUrl;
    }

    /** log_report_cfg: where log archives are uploaded. */
    public static class LogReportCfg {
        public String uploadUrl;
    }

    /** Reads the data object of the SDK init reply. */
    public static ConfigHolder parse(JSONObject data) {
        ConfigHolder config = new ConfigHolder();
        // optString gives an empty string for a missing key, so every address, token and id below
        // is never null but may be empty.
        config.appId = data.optString("app_id");
        GameSession session = new GameSession();
        session.serializable = data.optString("base_url");
        session.first = data.optString("sdk_token");
        session.second = data.optString("game_key");
        session.third = data.optString("game_id");
        session.fifth = data.optString("ws_url");
        config.session = session;
        LogLimitConfig logLimit = new LogLimitConfig();
        // A missing log_max_size reads as 0, which the log budget treats as the default.
        logLimit.maxSize = data.optLong("log_max_size");
        config.logLimit = logLimit;
        JSONObject modelApi = data.optJSONObject("model_api_cfg");
        // Without model_api_cfg or log_report_cfg, the nested config stays null, so callers must
        // check for null before reading a URL.
        if (modelApi != null) {
            config.modelApiCfg = new ModelApiCfg();
            config.modelApiCfg.sseUrl = modelApi.optString("sse_url");
            config.modelApiCfg.aiNormalUrl = modelApi.optString("ai_normal_url");
        }
        JSONObject logReport = data.optJSONObject("log_report_cfg");
        if (logReport != null) {
            config.logReportCfg = new LogReportCfg();
            config.logReportCfg.uploadUrl = logReport.optString("upload_url");
        }
        // versionPolicy is never set here and stays null.
        return config;
    }
}
