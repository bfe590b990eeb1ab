/*
 * Starts the host permission query needed for screenshot detection, or reports failure to native
 * code at once when no permission listener has been set.
 */
package com.cocos.game;

import android.util.Log;

/**
 * 获取截屏权限任务
 */
public final class ScreenshotPermissionTask implements Runnable {

    public final ScreenCaptureModule screenModule;

    public ScreenshotPermissionTask(ScreenCaptureModule screenModule) {
        this.screenModule = screenModule;
    }

    @Override
    public void run() {
        if (screenModule.permissionListener != null) {
            // The permission is recorded as pending before the listener is called, so it is
            // already pending if the listener answers during this call.
            screenModule.pendingPaths.add(screenModule.permission);
            screenModule.permissionListener.beforeQuerySystemPermission(screenModule.permissionHandle
                    ,"", screenModule.permission, screenModule.gameSystem.appId
                    , 2, true);
        } else {
            CocosRuntimeLogJNI.Log(Log.WARN, "rt_screen_java", "no authorized listening,refer to setGameQuerySystemPermissionListener");
            Log.e("rt_screen_java", "no authorized listening,refer to setGameQuerySystemPermissionListener");
            // 如果注册监听失败通知C++用户拒绝相册读取权限
            screenModule.nativeOnUserCaptureScreen(screenModule.gameSystem.getJNIPtr(), "Listening failed: no permission to read album");
        }
    }
}
