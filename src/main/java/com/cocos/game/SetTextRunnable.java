/*
 * When run, sets the module's fpsView text to the captured string, and does nothing if that view
 * is null at run time.
 */
package com.cocos.game;

public final class SetTextRunnable implements Runnable {
    public final VConsoleModule module;
    public final String text;

    public SetTextRunnable(VConsoleModule module, String text) {
        this.module = module;
        this.text = text;
    }

    @Override
    public final void run() {
        if (this.module.fpsView != null) {
            this.module.fpsView.setText(this.text);
        }

    }
}
