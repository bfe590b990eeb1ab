/*
 * Manages the screenshot-detection resources of ScreenCaptureModule across game lifecycle
 * callbacks. On start (release type 0, state 1) it launches a background HandlerThread, builds two
 * MediaStore observers that share its handler, then creates the native module. On state 0 it
 * unregisters the observers if they are active, destroys the native module and stops the thread; a
 * failure with release type 0 and reason 1 runs the same native and thread teardown.
 */
package com.cocos.game;

import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.util.Log;

/**
 * 截屏模块：监听游戏状态变化
 */
public final class ScreenStateListener implements CocosGameHandleV2.GameStateChangeListener {

    public final ScreenCaptureModule screenModule;

    public ScreenStateListener(ScreenCaptureModule screenModule) {
        this.screenModule = screenModule;
    }

    @Override
    public void onStateChanged(int releaseType, int state) {
        if (state == 0) {
            screenModule.nativeDestroy(screenModule.gameSystem.getJNIPtr());
            if (screenModule.handlerThread != null) {
                // quitSafely lets messages already due finish before the looper stops; the field
                // is cleared so a later start creates a fresh thread.
                screenModule.handlerThread.quitSafely();
                screenModule.handlerThread = null;
            }
        }
    }

    @Override
    public void onFailure(int releaseType, int reason, Throwable t) {
        // Every failure is logged, but cleanup happens only for release type 0 with reason 1.
        String message = "ModuleRuntimeScreen onFailure:" + t;
        CocosRuntimeLogJNI.Log(Log.WARN, "rt_screen_java", message);
        Log.e("rt_screen_java", message);
        if (releaseType == 0) {
            if (reason == 1) {
                screenModule.nativeDestroy(screenModule.gameSystem.getJNIPtr());
                if (screenModule.handlerThread != null) {
                    screenModule.handlerThread.quitSafely();
                    screenModule.handlerThread = null;
                }
            }
        }
    }

    @Override
    public void preStateChange(int releaseType, int state) {
        if (releaseType == 0 && state == 1) {
            screenModule.handlerThread = new HandlerThread("Screenshot_Observer");
            screenModule.handlerThread.start();
            Handler handler = new Handler(screenModule.handlerThread.getLooper());
            // Internal and external image stores are watched separately, and both observers
            // deliver on the same background thread; creating them does not register them.
            screenModule.internalObserver = new MediaStoreObserver(this.screenModule, MediaStore.Images.Media.INTERNAL_CONTENT_URI, handler);
            screenModule.externalObserver = new MediaStoreObserver(this.screenModule, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, handler);
            screenModule.nativeCreate(screenModule.gameSystem.getJNIPtr());
            return;
        }
        if (state == 0) {
            // 注销游戏的截屏监听
            if (screenModule.observing) {
                screenModule.gameSystem.context.getContentResolver()
                        .unregisterContentObserver(screenModule.internalObserver);
                screenModule.gameSystem.context.getContentResolver()
                        .unregisterContentObserver(screenModule.externalObserver);
                screenModule.observing = false;
            }
        }
    }
}
