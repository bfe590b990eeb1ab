/*
 * volatile makes a write from one thread visible to reads on any other thread without locking.
 */
package engine;

/**
 * The process-wide debug switch: the game turns it on and off, the loading screen reads it.
 */
public final class DebugFlags {

    public static volatile boolean enabled;

    private DebugFlags() {
    }
}
