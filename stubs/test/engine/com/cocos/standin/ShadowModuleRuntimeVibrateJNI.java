package com.cocos.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the engine's native vibrate module (com.cocos.game.ModuleRuntimeVibrateJNI
 * natives): records each completion.
 */
@Implements(className = "com.cocos.game.ModuleRuntimeVibrateJNI")
public class ShadowModuleRuntimeVibrateJNI {

    @Implementation
    protected static void nativeVibrateCallComplete(long callbackId, boolean success, long type) {
        CocosEngine.record("ModuleRuntimeVibrateJNI.nativeVibrateCallComplete", callbackId, success, type);
    }
}
