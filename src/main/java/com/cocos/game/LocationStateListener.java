/*
 * Ties the native location module to game state. The change from state 0 to 1 creates it
 * beforehand, reaching state 0 destroys it afterwards, and a failed 0-to-1 change destroys it
 * again. Before entering state 0 with a location manager present, it clears the deadline and stops
 * location updates.
 */
package com.cocos.game;

/**
 * 随游戏状态创建、销毁定位模块的 native 部分，并在退出时停止定位更新
 */
public final class LocationStateListener implements CocosGameHandleV2.GameStateChangeListener {
    public final SystemPermissionJNI owner;

    public LocationStateListener(SystemPermissionJNI s) {
        this.owner = s;
    }

    @Override
    public final void onStateChanged(int from, int to) {
        if (to == 0) {
            owner.nativeDestroy(owner.gameSystem.getJNIPtr());
        }
    }

    @Override
    public final void preStateChange(int from, int to) {
        if (from == 0 && to == 1) {
            owner.nativeCreate(owner.gameSystem.getJNIPtr());
            return;
        }

        if (to != 0 || owner.locationManager == null) {
            return;
        }

        // Clearing the deadline before stopping updates means no request stays active.
        owner.expiresAtMs = 0L;
        owner.locationManager.removeUpdates(owner.locationListener);
    }

    @Override
    public final void onFailure(int oldState, int newState, Throwable throwable) {
        if (oldState == 0 && newState == 1) {
            owner.nativeDestroy(owner.gameSystem.getJNIPtr());
        }
    }
}
