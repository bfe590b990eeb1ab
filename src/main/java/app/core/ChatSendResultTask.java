/*
 * Delivers the outcome of one chat send to a MediaHelper, choosing success or failure by code.
 */
package app.core;

import app.media.MediaHelper;

/**
 * Hands the outcome of a chat send (DispatchTask 0) to its listener on the UI thread: code 0 is
 * success with the server's message, any other code a failure.
 */
public final class ChatSendResultTask implements Runnable {
    public final int code;
    public final MediaHelper listener;
    public final String message;

    public ChatSendResultTask(int code, MediaHelper listener, String message) {
        this.code = code;
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        // Only 0 counts as success. For example, code 500 with message m calls onFailure(500, m).
        // listener must not be null.
        if (code == 0) {
            listener.onSuccess(message);
        } else {
            listener.onFailure(code, message);
        }
    }
}
