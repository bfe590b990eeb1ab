package com.cocos.game;

/**
 * Carries values captured at construction to a later run, which stores lastMessage on the module,
 * rebuilds the console views for the given fps and view modes, and reports back to native code.
 */
public final class DebugViewRunnable implements Runnable {
    public final VConsoleModule module;
    public final long lastMessage;
    public final int fpsMode;
    public final int viewMode;
    public final boolean debugViewEnabled;

    public DebugViewRunnable(VConsoleModule module, long lastMessage, int fpsMode, int viewMode, boolean debugViewEnabled) {
        this.module = module;
        this.lastMessage = lastMessage;
        this.fpsMode = fpsMode;
        this.viewMode = viewMode;
        this.debugViewEnabled = debugViewEnabled;
    }

    @Override
    public final void run() {
        this.module.lastMessage = this.lastMessage;
        int[] components = VConsoleModule.updateConsoleViews(this.module, this.fpsMode, this.viewMode);
        // Native code receives the component array from updateConsoleViews only when
        // debugViewEnabled is true.
        if (this.debugViewEnabled) {
            this.module.nativeEnableDebugViewComplete(this.module.gameSystem.getJNIPtr(), components);
        }

        // An fpsMode of 0 skips the callback. For a positive mode, the flag passed is true only
        // when the mode is 1, so a mode of 2 passes false.
        if (this.fpsMode > 0) {
            this.module.nativeEnableFPSCallback(this.module.gameSystem.getJNIPtr(), this.module.debugFlags, this.fpsMode == 1);
        }

    }
}
