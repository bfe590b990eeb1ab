package com.cocos.game;

import device.ShadowAudioOutput;
import engine.HandleModuleShadows;
import engine.ShadowCocosMediaPlayerHandleJNI;
import engine.ShadowCocosRuntimeLogJNI;
import engine.ShadowCustomCommandJNI;
import engine.ShadowDownloadClientJNI;
import engine.ShadowGameAudioSessionJNI;
import engine.ShadowGameSystemJNI;
import engine.ShadowGameViewJNI;
import engine.ShadowModuleDebuggableJNI;
import engine.ShadowModuleHttpClientJNI;
import engine.ShadowModuleKeyboardJNI;
import engine.ShadowModuleLocationJNI;
import engine.ShadowModuleMediaContextJNI;
import engine.ShadowModuleMediaExtractorJNI;
import engine.ShadowModuleQueryPermissionJNI;
import engine.ShadowModuleRuntimeAccelerometerJNI;
import engine.ShadowModuleRuntimeAppLevelEventJNI;
import engine.ShadowModuleRuntimeClipboardJNI;
import engine.ShadowModuleRuntimeCompassJNI;
import engine.ShadowModuleRuntimeNetworkJNI;
import engine.ShadowModuleRuntimeOrientationJNI;
import engine.ShadowModuleRuntimeScreenJNI;
import engine.ShadowModuleRuntimeSubpackageJNI;
import engine.ShadowModuleRuntimeSystemInfoJNI;
import engine.ShadowModuleRuntimeVibrateJNI;
import engine.ShadowUploadClientJNI;

import org.robolectric.annotation.Config;

/**
 * The whole engine stand-in (every engine shadow with its concrete module classes, and the device's
 * audio output), the same for every job test, so that module objects always get their shadows
 * whatever test ran before in the same sandbox.
 */
@Config(shadows = {ShadowGameSystemJNI.class, ShadowGameViewJNI.class, ShadowCocosRuntimeLogJNI.class,
        ShadowGameAudioSessionJNI.class, HandleModuleShadows.OfGameAudioSession.class,
        ShadowModuleRuntimeAppLevelEventJNI.class,
        ShadowModuleRuntimeAccelerometerJNI.class, HandleModuleShadows.OfAssetJNI.class,
        ShadowModuleRuntimeCompassJNI.class, HandleModuleShadows.OfMemoryJNI.class,
        ShadowModuleRuntimeClipboardJNI.class, HandleModuleShadows.OfClipboardJNI.class,
        ShadowModuleKeyboardJNI.class, HandleModuleShadows.OfSoftKeyboardController.class,
        ShadowModuleLocationJNI.class, HandleModuleShadows.OfSystemPermissionJNI.class,
        ShadowModuleRuntimeOrientationJNI.class, HandleModuleShadows.OfOrientationModule.class,
        ShadowModuleRuntimeScreenJNI.class, HandleModuleShadows.OfScreenCaptureModule.class,
        ShadowModuleRuntimeSystemInfoJNI.class, HandleModuleShadows.OfNativeGameBridge.class,
        ShadowModuleRuntimeVibrateJNI.class,
        ShadowModuleHttpClientJNI.class, ShadowModuleHttpClientJNI.OfHttpClientImpl.class,
        ShadowDownloadClientJNI.class, ShadowUploadClientJNI.class,
        ShadowModuleRuntimeNetworkJNI.class, ShadowModuleRuntimeNetworkJNI.OfNetworkStatusMonitor.class,
        ShadowModuleQueryPermissionJNI.class, ShadowModuleQueryPermissionJNI.OfPermissionJNI.class,
        ShadowModuleRuntimeSubpackageJNI.class, ShadowModuleRuntimeSubpackageJNI.OfSubpackageModule.class,
        ShadowCustomCommandJNI.class, ShadowCustomCommandJNI.OfCustomCommandDispatcher.class,
        ShadowModuleDebuggableJNI.class, ShadowModuleDebuggableJNI.OfVConsoleModule.class,
        ShadowCocosMediaPlayerHandleJNI.class, ShadowCocosMediaPlayerHandleJNI.OfCocosMediaPlayerHandleImpl.class,
        ShadowModuleMediaContextJNI.class, ShadowModuleMediaExtractorJNI.class, ShadowAudioOutput.class})
public abstract class EngineJobTest {
}
