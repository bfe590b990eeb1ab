/*
 * Keeps the current display rotation for native code and switches a sensor-driven watcher on or
 * off on request. orientation is the shared cache: OrientationStateListener seeds it when the game
 * starts, DeviceOrientationListener updates it on rotation changes, and _getDeviceOrientation
 * returns it as stored without querying the display.
 */
package com.cocos.game;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

/**
 * 设备方向模块
 */
public final class OrientationModule extends ModuleRuntimeOrientationJNI {
    public final Context context;//上下文
    public final GameSystemJNI gameSystem;//游戏管理
    /**
     * Holds a Surface.ROTATION_* value, 0 to 3.
     */
    public int orientation = 0;//默认方向：ROTATION_0
    public final DeviceOrientationListener orientationListener;

    public OrientationModule(Context context, GameSystemJNI gameSystem) {
        this.gameSystem = gameSystem;
        this.context = context;
        gameSystem.addGameStateChangeListener(new OrientationStateListener(this));
        orientationListener = new DeviceOrientationListener(this,context);
    }

    /**
     * Reads the default display's rotation and falls back to Surface.ROTATION_0 when the display
     * service or default display is missing or a NullPointerException occurs; the missing-display
     * case also logs a warning to both the runtime log and logcat.
     */
    public static int getDisplayRotation(Context context) {
        try {
            DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            if (displayManager != null) {
                Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
                if (display != null) {
                    return display.getRotation();
                }
                CocosRuntimeLogJNI.Log(Log.WARN, "rt_device_orientation", "current display getRotation is not supported!");
                Log.e("rt_device_orientation", "current display getRotation is not supported!");
            }
        } catch (final NullPointerException e) {
            e.printStackTrace();
        }
        return Surface.ROTATION_0;
    }

    @Override
    public int _getDeviceOrientation() {
        return orientation;
    }

    @Override
    public void _setDeviceOrientationReceiver(boolean enable) {
        if (enable) {
            // enable() is skipped when no orientation sensor is available, so native code then
            // gets no rotation updates; disable() is called without any check.
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            } else {
                CocosRuntimeLogJNI.Log(Log.WARN, "rt_device_orientation", "current device sensor is not supported!");
                Log.e("rt_device_orientation", "current device sensor is not supported!");
            }
        } else {
            orientationListener.disable();
        }
    }

}
