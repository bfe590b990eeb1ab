/*
 * Ties the native local-storage module's lifetime to game state transitions. Native storage is
 * created just before the move from state 0 to state 1. If that move fails, or any transition
 * lands in state 0, the SQLite database is closed and native storage is destroyed.
 */
package com.cocos.game;

public final class DatabaseStateListener implements CocosGameHandleV2.GameStateChangeListener {

    public final ModuleLocalStorageJNI storage;
    public final GameSystemJNI system;

    public DatabaseStateListener(ModuleLocalStorageJNI storage, GameSystemJNI system) {
        this.storage = storage;
        this.system = system;
    }

    @Override
    public void preStateChange(int fromState, int toState) {
        if (fromState == 0 && toState == 1) {
            storage.nativeCreate(system.getJNIPtr());
        }
    }

    @Override
    public void onFailure(int fromState, int toState, Throwable error) {
        if (fromState == 0 && toState == 1) {
            storage._closeDatabaseSQLite();
            storage.nativeDestroy(system.getJNIPtr());
        }
    }

    @Override
    public void onStateChanged(int fromState, int toState) {
        if (toState == 0) {
            storage._closeDatabaseSQLite();
            storage.nativeDestroy(system.getJNIPtr());
        }
    }
}
