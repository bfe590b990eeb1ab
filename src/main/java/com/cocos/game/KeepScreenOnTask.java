/*
 * Sets or clears the keep-screen-on window flag for the running game and reports the outcome to
 * native code under the caller's request id. A host listener, when one is set, may refuse the
 * change, and the reported result is false whenever that refusal, a cleared activity reference or
 * a missing window stops the flag from being applied.
 */
package com.cocos.game;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * 设置是否屏幕常亮任务
 */
public final class KeepScreenOnTask implements Runnable {

    public final ScreenCaptureModule screenModule;
    public final boolean keepOn;
    public final int requestId;

    public KeepScreenOnTask(ScreenCaptureModule screenModule, boolean keepOn, int requestId) {
        this.screenModule = screenModule;
        this.keepOn = keepOn;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        boolean isSuccess = false;
        Bundle bundle = new Bundle();
        bundle.putString("rt_package_game_id", screenModule.gameSystem.appId);
        // With no listener the change goes ahead; otherwise it goes ahead only when the listener
        // approves, given a bundle carrying the game's app id.
        if (screenModule.screenStateListener == null || screenModule.screenStateListener.queryChangeScreenKeepOn(keepOn, bundle)) {
            GameActivity2 activity = (GameActivity2) screenModule.gameSystem.weakSelf.get();
            if (activity != null) {
                Window window = activity.getGameWindow();
                if (window != null) {
                    if (keepOn) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    isSuccess = true;
                }
            }
        }
        screenModule.nativeOnKeepScreenOn(screenModule.gameSystem.getJNIPtr(), requestId, isSuccess);
    }
}
