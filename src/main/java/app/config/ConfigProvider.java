/*
 * Process-wide static holder for the SDK's init results and settings, written by the init path and
 * read from any thread. Scalar settings are volatile, so a write on a worker thread is seen by the
 * UI thread. state and loadedConfig are final holders: their inner volatile fields change while
 * the holder objects stay the same. The private constructor means no instance is ever made.
 */
package app.config;

/**
 * The SDK's state after init: whether init succeeded, the config the server sent, and the keys
 * and token requests are signed with.
 */
public final class ConfigProvider {
    public static final String sdkVersion = "2.0.0.1288";

    /**
     * Code that keeps a reference to these holders always sees the current values through them.
     */
    public static final State state = new State();
    public static final Loaded loadedConfig = new Loaded();

    /**
     * The app id the init runs for; Header.request writes it before the request is sent.
     */
    public static volatile String appId;
    /**
     * Set from the app key by InitResultCallback once the init server replies.
     */
    public static volatile String sdkKey;
    public static volatile String signKey;
    public static volatile String sdkToken;
    /**
     * Starts as an empty string rather than null.
     */
    public static volatile String sudSdkTraceId = "";
    /** The SDK environment; 2 is the test environment. */
    public static volatile int envType;
    public static volatile String language = "zh-CN";
    /** The game engine the SDK runs games on, and the large-model websocket's address. */
    public static volatile String engineName;
    public static volatile Object socketConfig;
    public static volatile boolean unityMultiProcess;
    /** The server's settings a game asks for (getSdkInfo), null before init. */
    public static volatile settings.ConfigManager config;
    /** The SDK settings holding the server's routes (chat), null until the server sent them. */
    public static volatile app.settings.SdkConfig sdkConfig;
    /** The server's settings entry (speech settings), null until the server sent them. */
    public static volatile app.widget.ConfigEntry configEntry;
    /** The id of the server config in force, signed into the runtime's requests; empty until one is given. */
    public static volatile String configId = "";
    /** The SDK's plain HTTP requests (the network detection's checks). */
    public static final core.RequestClient requestClient = new core.RequestClient(core.CoreExecutors.okHttpClient);

    private ConfigProvider() {
    }

    /** The SDK token from init, or "" before init. */
    public static String token() {
        // Read once into a local, so a concurrent write between the check and the return cannot
        // make this return null.
        String token = sdkToken;
        return token == null ? "" : token;
    }

    public static boolean isUnityMultiProcess() {
        return unityMultiProcess;
    }

    /** The app's package name, which the game is told as its bundle id. */
    public static String bundleId() {
        return tech.sud.base.utils.Utils.getApp().getPackageName();
    }

    /** Init state. */
    public static final class State {
        /**
         * Volatile, so a flag set on the init thread is visible to readers on other threads
         * without locking.
         */
        public volatile boolean initialized;
    }

    /** The loaded config (an {@link app.model.ConfigHolder}), null before init. */
    public static final class Loaded {
        public volatile Object value;
    }
}
