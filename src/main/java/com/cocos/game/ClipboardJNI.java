/*
 * Handles the game's clipboard set and get requests. Each request posts a ClipboardTask to the
 * main thread. That task either uses writeText and readText directly or hands the text to the host
 * listener. The answer returns to native code through nativeOnSetClipboardData or
 * nativeOnGetClipboardData with the game system's JNI pointer. A ClipboardStateListener,
 * registered in the constructor, creates and destroys the native side.
 */
package com.cocos.game;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Clipboard module. The system clipboard is read and written on the main thread; a host listener,
 * when set, sees each request first and finishes it through a ClipboardQueryHandle.
 */
public final class ClipboardJNI extends ModuleRuntimeClipboardJNI {
    public final GameSystemJNI gameSystem;
    /**
     * Each task reads this field when it runs, so a listener set after a request is posted still
     * sees that request.
     */
    public CocosGameHandleV2.GameQueryClipboardListener queryListener;

    public ClipboardJNI(GameSystemJNI gameSystem) {
        this.gameSystem = gameSystem;
        gameSystem.addGameStateChangeListener(new ClipboardStateListener(this));
    }

    @Override
    public final void _setClipboardData(String data) {
        // Posts to the main looper and returns before the clipboard is touched; the result reaches
        // native code later, from the task.
        new Handler(Looper.getMainLooper()).post(new ClipboardTask(this, true, data));
    }

    @Override
    public final void _getClipboardData() {
        new Handler(Looper.getMainLooper()).post(new ClipboardTask(this, false, null));
    }

    /**
     * Returns false when there is no clipboard service.
     */
    public final boolean writeText(String text) {
        ClipboardManager clipboard = (ClipboardManager) this.gameSystem.context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        // The "text" label only describes the clip; the whole string is what gets written.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        return true;
    }

    /**
     * The text of the first clip item; "" when the clipboard is empty or holds no text.
     */
    public final String readText() {
        ClipboardManager clipboard = (ClipboardManager) this.gameSystem.context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip() || clipboard.getPrimaryClip().getItemCount() == 0) {
            return "";
        }
        // coerceToText turns a non-text item, such as a URI or an intent, into text where it can,
        // and null leads to "".
        CharSequence text = clipboard.getPrimaryClip().getItemAt(0).coerceToText(this.gameSystem.context);
        return text != null ? text.toString() : "";
    }
}
