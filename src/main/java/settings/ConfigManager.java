package settings;

/**
 * The SDK's configuration as the server gave it: the remote holder and the package config.
 */
public class ConfigManager {

    public Object holder;
    public Object config;
}
