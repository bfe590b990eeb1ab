/*
 * Mutable set of recognition settings, with a copy constructor for deriving one recognition's
 * settings from another's.
 */
package app.asr;

import app.audio.CoreHandle;

/** The settings of one speech recognition (from the server's VolcCfg and the session). */
public final class AsrConfig {
    public String asyncUrl;
    public String appKey;
    public String accessKey;
    public String resourceId;
    public String modelName;
    public String requestConfig;
    public String sessionId;
    public CoreHandle audioHandle;
    public String language;
    public String userId;
    public String roomId;

    public AsrConfig() {
    }

    /**
     * A field-by-field shallow copy. Strings are immutable, but audioHandle is the same CoreHandle
     * object in both configs, so a change to its queue shows in both.
     */
    public AsrConfig(AsrConfig other) {
        asyncUrl = other.asyncUrl;
        appKey = other.appKey;
        accessKey = other.accessKey;
        resourceId = other.resourceId;
        modelName = other.modelName;
        requestConfig = other.requestConfig;
        sessionId = other.sessionId;
        audioHandle = other.audioHandle;
        language = other.language;
        userId = other.userId;
        roomId = other.roomId;
    }
}
