/*
 * Plain mutable state of an agent's speech session, written and read by the code that starts and
 * stops recognition. It has no logic of its own.
 */
package app.agent;

import app.asr.AsrClient;
import app.audio.CoreHandle;

/**
 * A large-model (AI agent) session's speech side: the language, whether recognition runs, the
 * recognizer and its audio handle, and the ids a recognition is sent with.
 */
public final class LargeModelSession {
    public final String tag = "SudAiAgent";
    public String language;
    public boolean asrRunning;
    public AsrClient recognizer;
    public CoreHandle audioHandle;
    public String sessionId;
    public String userId;
    public String roomId;
    public Runnable startTask;
}
