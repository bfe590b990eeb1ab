/*
 * Two mutable long fields with no behavior, both 0 until assigned.
 */
package runtime;

/**
 * The payload of a duration report (RuntimeCommandHandler role 0, event "user_duration"): the
 * time the game has been played, in milliseconds.
 */
public final class SequenceCounter {
    public long elapsedMs;
    /** The SDK download queue's last task id (download.DownloadManager.idCounter). */
    public long value;
}
