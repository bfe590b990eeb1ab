package sdk;

import settings.ConfigManager;

import tech.sud.base.utils.Utils;

/**
 * The SDK's settings of this process: the app's ids, the environment, the language and the
 * configuration the server gave.
 */
public final class ConfigProvider {

    public static String appId = "";
    public static String sudSdkTraceId = "";
    public static int envType;
    public static String language = "zh-CN";
    public static ConfigManager config;

    private ConfigProvider() {
    }

    public static String bundleId() {
        return Utils.getApp().getPackageName();
    }
}
