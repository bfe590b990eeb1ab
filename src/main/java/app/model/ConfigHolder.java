package app.model;

/**
 * The SDK config the server sends at init: the AI endpoints and the log upload endpoint.
 */
public class ConfigHolder {
    public ModelApiCfg modelApiCfg;
    public LogReportCfg logReportCfg;

    /** model_api_cfg: the streamed (sse) and plain (ai_normal) AI URLs. */
    public static class ModelApiCfg {
        public String sseUrl;
        public String aiNormalUrl;
    }

    /** log_report_cfg: where log archives are uploaded. */
    public static class LogReportCfg {
        public String uploadUrl;
    }
}
