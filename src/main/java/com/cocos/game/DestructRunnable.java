/*
 * Frees a native game-view object by its pointer when run, and rethrows any throwable from the
 * native call wrapped in a RuntimeException.
 */
package com.cocos.game;

public final class DestructRunnable implements Runnable {
    public final long ptr;

    public DestructRunnable(long ptr) {
        this.ptr = ptr;
    }

    @Override
    public final void run() {
        try {
            GameViewJNI.nativeDestruct(this.ptr);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }
}
