/*
 * Static holder that cannot be instantiated: its fields start as null, 0 and false until assigned,
 * and isUnityMultiProcess only reads the flag.
 */
package app.settings;

/** The SDK's process-wide settings. env 2 is the test environment. */
public final class ConfigProvider {
    public static String engineName;
    public static int env;
    public static String language;
    public static Object socketConfig;
    public static boolean unityMultiProcess;

    private ConfigProvider() {
    }

    public static boolean isUnityMultiProcess() {
        return unityMultiProcess;
    }
}
