/*
 * Parses the game's recognition switch from JSON text.
 */
package options;

import org.json.JSONObject;

/**
 * The game's speech recognition request: whether recognition is on.
 */
public class AsrOption {

    public boolean enabled;

    /**
     * Returns null when the text is not a JSON object with a boolean "is_open".
     */
    public static AsrOption parse(String dataJson) {
        try {
            AsrOption option = new AsrOption();
            // getBoolean also accepts the strings "true" and "false"; a missing key or malformed
            // JSON ends in the catch.
            option.enabled = new JSONObject(dataJson).getBoolean("is_open");
            return option;
        } catch (Exception e) {
            return null;
        }
    }
}
