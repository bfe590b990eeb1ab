/*
 * Pairs a fixed audio kind with a settable queue object for recorded audio.
 */
package app.audio;

/** The audio handle of one recognition: queue is where recorded audio goes, by kind. */
public final class CoreHandle {
    public final int kind;
    public Object queue;

    public CoreHandle(int kind) {
        this.kind = kind;
    }
}
