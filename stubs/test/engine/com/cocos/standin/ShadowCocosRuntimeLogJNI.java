package com.cocos.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the engine's log capture (com.cocos.game.CocosRuntimeLogJNI natives): while
 * capture is on, CocosEngine.log hands engine log lines to the Java side.
 */
@Implements(className = "com.cocos.game.CocosRuntimeLogJNI")
public class ShadowCocosRuntimeLogJNI {

    @Implementation
    protected static void NativeEnableLogCapture(boolean enabled) {
        CocosEngine.logCapture = enabled;
        CocosEngine.record("CocosRuntimeLogJNI.NativeEnableLogCapture", enabled);
    }
}
