/*
 * Runnable that frees a native game-system object by passing the stored pointer to nativeDestruct,
 * rethrowing any Throwable wrapped in a RuntimeException.
 */
package com.cocos.game;

public final class NativePtrHolder implements Runnable {
    public final long ptrNativeSystem;

    public NativePtrHolder(long p) {
        this.ptrNativeSystem = p;
    }

    @Override
    public final void run() {
        try {
            GameSystemJNI.nativeDestruct(this.ptrNativeSystem);
        } catch (Throwable throwable) {
            throw new RuntimeException(throwable);
        }
    }
}
