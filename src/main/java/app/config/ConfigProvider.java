package app.config;

/**
 * The SDK's state after init: whether init succeeded, the config the server sent, and the keys
 * and token requests are signed with.
 */
public final class ConfigProvider {
    public static final String sdkVersion = "2.0.0.1288";

    public static final State state = new State();
    public static final Loaded loadedConfig = new Loaded();

    public static volatile String appId;
    public static volatile String sdkKey;
    public static volatile String signKey;
    public static volatile String sdkToken;
    public static volatile String sudSdkTraceId = "";
    public static volatile int envType;
    public static volatile String language = "zh-CN";
    /** The server's settings a game asks for (getSdkInfo), null before init. */
    public static volatile settings.ConfigManager config;

    private ConfigProvider() {
    }

    /** The SDK token from init, or "" before init. */
    public static String token() {
        String token = sdkToken;
        return token == null ? "" : token;
    }

    /** The app's package name, which the game is told as its bundle id. */
    public static String bundleId() {
        return tech.sud.base.utils.Utils.getApp().getPackageName();
    }

    /** Init state. */
    public static final class State {
        public volatile boolean initialized;
    }

    /** The loaded config (an {@link app.model.ConfigHolder}), null before init. */
    public static final class Loaded {
        public volatile Object value;
    }
}
