/*
 * Plain mutable holders with no behavior; nothing here fills or checks their fields.
 */
package runtime;

/**
 * A chat message a player sends in a game room (DispatchTask 0 posts it to the chat route): the
 * game and room, the sender, the text, and the speech-recognition timings when it was spoken.
 */
public final class ChatMessage {
    public long mgId;
    public String roomId;
    public String uid;
    public String nickname;
    public String content;
    /**
     * Null unless someone sets it, so check it before reading the timings.
     */
    public Metrics metrics;

    /** The timings of the recognized speech the message came from. */
    public static final class Metrics {
        public long asrDuration;
        public long endTime;
        public String logId;
        public long startTime;
        public long audioStartTime;
        public long audioEndTime;
    }
}
