/*
 * Finds the entry for playerHandle in gameSystem.mediaPlayerHandles, casts it to
 * CocosMediaPlayerHandleJNI and tells it the player was destroyed; when no entry is found, nothing
 * happens.
 */
package com.cocos.game;

public final class MediaPlayerDestroyTask implements Runnable {
    public final GameSystemJNI gameSystem;
    public final long playerHandle;

    public MediaPlayerDestroyTask(GameSystemJNI gameSystem, long playerHandle) {
        this.gameSystem = gameSystem;
        this.playerHandle = playerHandle;
    }

    @Override
    public void run() {
        CocosMediaPlayerHandleJNI handle = (CocosMediaPlayerHandleJNI) gameSystem.mediaPlayerHandles.get(playerHandle);
        if (handle != null) {
            handle.onMediaPlayerDestroyed(gameSystem, playerHandle);
        }
    }
}
