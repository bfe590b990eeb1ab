/*
 * Holds a game's model session and forwards recognized text to the game's listener.
 */
package app.ai;

import game.LlmAsrListener;

/**
 * The game's large model session: the model it talks to, the player it speaks for, and the
 * listener that takes its speech results while the game has them open.
 */
public class LargeModelSession {

    public String modelId;
    public String modelConfig;
    public String uid;
    public String userName;
    public LlmAsrListener listener;

    /**
     * A recognized utterance of the session; it reaches the game only while a listener is set.
     */
    public void onRecognized(String text) {
        // The listener is read once into a local. Clearing it from another thread between the null
        // check and the call therefore cannot cause a NullPointerException.
        LlmAsrListener current = this.listener;
        if (current != null) {
            current.onResult(uid, userName, text);
        }
    }
}
