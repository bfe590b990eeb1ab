/*
 * Callbacks a console view receives on show, hide, new message and unregister.
 */
package com.cocos.game;

public interface ConsoleListener {
    void onUnregisterListener();
    void onVConsoleHide();
    void onVConsoleMessage();
    void onVConsoleShow();
}
