// Stand-in for the engine's log capture (com.cocos.game.CocosRuntimeLogJNI natives): while capture is on,
// GameEngine.log hands engine log lines to the Java side.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.cocos.game.CocosRuntimeLogJNI", isInAndroidSdk = false)
public class ShadowCocosRuntimeLogJNI {

    @Implementation
    protected static void NativeEnableLogCapture(boolean enabled) {
        GameEngine.logCapture = enabled;
        EngineCalls.record("CocosRuntimeLogJNI.NativeEnableLogCapture", enabled);
    }
}
