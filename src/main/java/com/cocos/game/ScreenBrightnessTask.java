/*
 * Applies a requested screen brightness through ScreenCaptureModule.applyScreenBrightness and
 * returns the result to native code tagged with the request id, so each brightness request gets
 * one reply.
 */
package com.cocos.game;

/**
 * 设置屏幕亮度任务
 */
public final class ScreenBrightnessTask implements Runnable {

    public final ScreenCaptureModule screenModule;
    public final float brightness;
    /**
     * Passed back unchanged so the native side can match the reply to its request.
     */
    public final int requestId;

    public ScreenBrightnessTask(ScreenCaptureModule screenModule, int requestId, float brightness) {
        this.screenModule = screenModule;
        this.requestId = requestId;
        this.brightness = brightness;
    }

    @Override
    public void run() {
        // Whether the (clamped) value was applied is reported back.
        boolean applied = ScreenCaptureModule.applyScreenBrightness(this.screenModule,brightness);
        screenModule.nativeOnScreenBrightness(screenModule.gameSystem.getJNIPtr(), requestId, applied);
    }
}
