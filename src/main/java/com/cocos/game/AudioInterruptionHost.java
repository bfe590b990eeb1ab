/*
 * Holds a reference to a GameRuntimeState and nothing else.
 */
package com.cocos.game;

public final class AudioInterruptionHost {
    public final GameRuntimeState owner;

    public AudioInterruptionHost(GameRuntimeState owner) {
        this.owner = owner;
    }
}
