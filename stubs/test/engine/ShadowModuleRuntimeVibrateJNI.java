// Stand-in for the engine's native vibrate module (com.cocos.game.ModuleRuntimeVibrateJNI natives): records
// each completion.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.cocos.game.ModuleRuntimeVibrateJNI", isInAndroidSdk = false)
public class ShadowModuleRuntimeVibrateJNI {

    @Implementation
    protected static void nativeVibrateCallComplete(long callbackId, boolean success, long type) {
        EngineCalls.record("nativeVibrateCallComplete", callbackId, success, type);
    }
}
