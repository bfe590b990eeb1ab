/*
 * Posted to the main thread by _notifyMsg; skips the callback when no console listener has been
 * created yet.
 */
package com.cocos.game;

/**
 * 主线程通知 vConsole 有新消息
 */
public final class MessageNotifyTask implements Runnable {
    public final VConsoleModule owner;

    public MessageNotifyTask(VConsoleModule module){
        this.owner = module;
    }

    @Override
    public final void run() {
        if (owner.consoleListener != null) {
            owner.consoleListener.onVConsoleMessage();
        }
    }
}
