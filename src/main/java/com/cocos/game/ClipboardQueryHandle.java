/*
 * Remembers the direction of one clipboard request, so a single handle type can finish either
 * kind. On a set request, success writes the text the host passes in, which may differ from what
 * the game asked for. Every answer goes to native code with the owner's game system JNI pointer.
 */
package com.cocos.game;

/**
 * Handed to the host's clipboard listener. success writes the given text (set) or passes it to the
 * game (get); failure reports false (set) or null (get).
 */
public final class ClipboardQueryHandle implements CocosGameHandleV2.GameQueryClipboardHandle {
    public final ClipboardJNI owner;
    public final boolean set;

    public ClipboardQueryHandle(ClipboardJNI owner, boolean set) {
        this.owner = owner;
        this.set = set;
    }

    @Override
    public final void success(String clipboardString) {
        if (this.set) {
            // The reported result is writeText's, so it is false when there is no clipboard
            // service.
            this.owner.nativeOnSetClipboardData(this.owner.gameSystem.getJNIPtr(), this.owner.writeText(clipboardString));
        } else {
            this.owner.nativeOnGetClipboardData(this.owner.gameSystem.getJNIPtr(), clipboardString);
        }
    }

    @Override
    public final void failure() {
        if (this.set) {
            this.owner.nativeOnSetClipboardData(this.owner.gameSystem.getJNIPtr(), false);
        } else {
            this.owner.nativeOnGetClipboardData(this.owner.gameSystem.getJNIPtr(), null);
        }
    }
}
