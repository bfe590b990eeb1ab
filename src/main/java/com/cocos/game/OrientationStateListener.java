/*
 * Ties the orientation module's native side and sensor watcher to game lifecycle callbacks. State
 * 1 with release type 0 seeds the cached rotation and creates the native module; state 0, or a
 * failure with release type 0 and reason 1, disables the watcher and destroys the native module.
 */
package com.cocos.game;

/**
 * 设备方向模块：监听游戏状态变化
 */
public final class OrientationStateListener implements CocosGameHandleV2.GameStateChangeListener {

    public final OrientationModule orientationModule;

    public OrientationStateListener(OrientationModule orientationModule) {
        this.orientationModule = orientationModule;
    }

    @Override
    public void onStateChanged(int releaseType, int state) {
        if (state == 0) {
            if (orientationModule.orientationListener != null) {
                orientationModule.orientationListener.disable();
            }
            orientationModule.nativeDestroy(orientationModule.gameSystem.getJNIPtr());
        }
    }

    @Override
    public void onFailure(int releaseType, int reason, Throwable message) {
        if (releaseType == 0) {
            if (reason == 1) {
                if (orientationModule.orientationListener != null) {
                    orientationModule.orientationListener.disable();
                }
                orientationModule.nativeDestroy(orientationModule.gameSystem.getJNIPtr());
            }
        }
    }

    @Override
    public void preStateChange(int releaseType, int state) {
        if (releaseType == 0) {
            if (state == 1) {
                // The cache is set to the real rotation before native creation, so a later sensor
                // callback notifies native code only if the rotation actually differs from it.
                orientationModule.orientation = OrientationModule.getDisplayRotation(orientationModule.context);
                orientationModule.nativeCreate(orientationModule.gameSystem.getJNIPtr());
            }
        }
    }
}
