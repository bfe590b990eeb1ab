/*
 * Posted by ClipboardJNI so that clipboard access runs on the main thread. The set flag picks the
 * direction; data is used only for set and is null for get. The answer goes to native code
 * directly, or through a ClipboardQueryHandle that the listener must finish.
 */
package com.cocos.game;

/**
 * Main-thread task for one clipboard request. Without a host listener the system clipboard
 * answers at once; with one, the listener gets the text to write (set) or the text read (get).
 */
public final class ClipboardTask implements Runnable {
    public final ClipboardJNI owner;
    public final boolean set;
    public final String data;

    public ClipboardTask(ClipboardJNI owner, boolean set, String data) {
        this.owner = owner;
        this.set = set;
        this.data = data;
    }

    @Override
    public final void run() {
        // The listener is read once, so the whole run uses the same one even if the field changes
        // meanwhile.
        CocosGameHandleV2.GameQueryClipboardListener listener = this.owner.queryListener;
        if (this.set) {
            if (listener == null) {
                this.owner.nativeOnSetClipboardData(this.owner.gameSystem.getJNIPtr(), this.owner.writeText(this.data));
            } else {
                listener.onSetClipboardData(new ClipboardQueryHandle(this.owner, true), this.data);
            }
        } else {
            // The clipboard is read before the listener check, so the host receives the current
            // text and may pass it, or other text, to success.
            String text = this.owner.readText();
            if (listener == null) {
                this.owner.nativeOnGetClipboardData(this.owner.gameSystem.getJNIPtr(), text);
            } else {
                listener.onGetClipboardData(new ClipboardQueryHandle(this.owner, false), text);
            }
        }
    }
}
