/*
 * Turns the init reply's data object into plain fields, and both parts may be missing.
 */
package remote;

import org.json.JSONObject;

/**
 * Server-given settings a game asks for: its API config text and the app's server addresses.
 */
public class ConfigHolder {

    public String mgApiConfig;
    public RomInfo romInfo;

    /** Reads the SDK init reply's data: mg_api_cfg (kept as JSON text) and rom_info. */
    public static ConfigHolder parse(JSONObject data) {
        ConfigHolder holder = new ConfigHolder();
        JSONObject apiCfg = data.optJSONObject("mg_api_cfg");
        // mg_api_cfg is kept as serialized JSON text, and an absent or non-object value leaves it
        // null.
        holder.mgApiConfig = apiCfg != null ? apiCfg.toString() : null;
        JSONObject rom = data.optJSONObject("rom_info");
        // romInfo stays null when there is no rom_info; inside it, optString turns a missing URL
        // into an empty string, not null.
        if (rom != null) {
            holder.romInfo = new RomInfo();
            holder.romInfo.appServerInfoUrl = rom.optString("app_server_info_url");
            holder.romInfo.gameLoginUrl = rom.optString("game_login_url");
        }
        return holder;
    }
}
