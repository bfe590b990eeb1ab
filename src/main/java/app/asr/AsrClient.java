/*
 * Records a recognition's settings and listener and flags it as running. stop only clears the flag
 * and keeps the last config and listener.
 */
package app.asr;

/**
 * A speech recognizer over an audio recorder: start() begins with the settings and the listener
 * of the results, stop() ends it.
 */
public final class AsrClient {
    public final Object recorder;
    public AsrConfig config;
    public Object listener;
    public boolean running;

    public AsrClient(Object recorder) {
        this.recorder = recorder;
    }

    /**
     * Each start overwrites the previous config and listener; nothing checks whether one is
     * already running.
     */
    public void start(AsrConfig config, Object listener) {
        this.config = config;
        this.listener = listener;
        this.running = true;
    }

    public void stop() {
        this.running = false;
    }
}
