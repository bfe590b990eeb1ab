// Stand-in for the native engine: receives the scope authorization answer of com.cocos.game.PermissionJNI and records it in EngineCalls.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.cocos.game.ModuleQueryPermissionJNI", isInAndroidSdk = false)
public class ShadowModuleQueryPermissionJNI {
    @Implementation
    protected void nativeOnAuthorize(long jniPtr, String permissionStates) {
        EngineCalls.record("nativeOnAuthorize", jniPtr, permissionStates);
    }
}
