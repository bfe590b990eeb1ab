package com.cocos.game;

/**
 * 设置屏幕亮度任务
 */
public final class ScreenBrightnessTask implements Runnable {

    public final ScreenCaptureModule screenModule;
    public final float brightness;
    public final int requestId;

    public ScreenBrightnessTask(ScreenCaptureModule screenModule, int requestId, float brightness) {
        this.screenModule = screenModule;
        this.requestId = requestId;
        this.brightness = brightness;
    }

    @Override
    public void run() {
        // The value actually applied is reported back, which may differ from the requested one.
        float currentBrightness = ScreenCaptureModule.applyScreenBrightness(this.screenModule,brightness);
        screenModule.nativeOnScreenBrightness(screenModule.gameSystem.getJNIPtr(), requestId, currentBrightness);
    }
}
