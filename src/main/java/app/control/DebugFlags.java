package app.control;

/**
 * The process-wide debug switch: the game turns it on and off, the loading screen reads it.
 */
public final class DebugFlags {

    public static volatile boolean debug;

    private DebugFlags() {
    }
}
