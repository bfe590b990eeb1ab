/*
 * Native entry point for subpackage loading. Each request is posted to the main looper as a
 * SubpackageLoadTask, and the SubpackageStateListener registered in the constructor creates and
 * destroys the native side as the game state changes.
 */
package com.cocos.game;

import android.os.Handler;
import android.os.Looper;

public final class SubpackageModule extends ModuleRuntimeSubpackageJNI {

    public final GameSystemJNI gameSystem;
    public CocosGameHandleV2.GameLoadSubpackageListener loadListener;

    public SubpackageModule(GameSystemJNI gameSystemJNI) {
        this.gameSystem = gameSystemJNI;
        this.gameSystem.addGameStateChangeListener(new SubpackageStateListener(this));
    }

    @Override // com.cocos.game.ModuleRuntimeSubpackageJNI
    public final void _loadSubpackage(String name, String path) {
        new Handler(Looper.getMainLooper()).post(new SubpackageLoadTask(this, name, path));
    }
}
