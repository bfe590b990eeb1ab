/*
 * Toggles the debug console on each click of its button. It flips the module's consoleVisible flag
 * and tells the console listener to show or hide, then raises the button and any FPS view above
 * it.
 */
package com.cocos.game;

import android.view.View;

public final class ConsoleToggleClickListener implements View.OnClickListener {
    public final VConsoleModule owner;

    public ConsoleToggleClickListener(VConsoleModule module){
        this.owner = module;
    }

    @Override
    public final void onClick(View view) {
        boolean visible = owner.consoleVisible;
        owner.consoleVisible = !visible;
        if (!visible) {
            owner.consoleListener.onVConsoleShow();
        } else {
            owner.consoleListener.onVConsoleHide();
        }
        // Raising after the listener call keeps the button and FPS label on top of whatever the
        // console view just changed.
        owner.consoleButton.bringToFront();
        View fpsView = owner.fpsView;
        if (fpsView != null) fpsView.bringToFront();
    }
}
