/*
 * Holds the init reply's outcome and objects in public, untyped fields that callers fill and read
 * directly; the package install listener also uses code and message as its result.
 */
package settings;

/**
 * The SDK's configuration as the server gave it at init: the reply's ret_code and ret_msg, the
 * remote holder (remote.ConfigHolder) and the config (app.model.ConfigHolder).
 */
public class ConfigManager {

    public int code;
    public Object message;
    public Object holder;
    public Object config;
}
