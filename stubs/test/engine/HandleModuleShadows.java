// Stand-in for the native engine: the engine shadows of the abstract JNI bases, named again on the concrete module
// classes the game handle builds. Robolectric binds an object's shadow when its own class is constructed and
// re-binds only the classes a test's shadow list changes, so a base shadow listed without its subclass leaves
// modules built under another test's list with no shadow. List these next to the base shadows.
package engine;

import org.robolectric.annotation.Implements;

public final class HandleModuleShadows {
    private HandleModuleShadows() {
    }

    @Implements(className = "com.cocos.game.AssetJNI", isInAndroidSdk = false)
    public static class OfAssetJNI extends ShadowModuleRuntimeAccelerometerJNI {
    }

    @Implements(className = "com.cocos.game.MemoryJNI", isInAndroidSdk = false)
    public static class OfMemoryJNI extends ShadowModuleRuntimeCompassJNI {
    }

    @Implements(className = "com.cocos.game.ClipboardJNI", isInAndroidSdk = false)
    public static class OfClipboardJNI extends ShadowModuleRuntimeClipboardJNI {
    }

    @Implements(className = "com.cocos.game.SoftKeyboardController", isInAndroidSdk = false)
    public static class OfSoftKeyboardController extends ShadowModuleKeyboardJNI {
    }

    @Implements(className = "com.cocos.game.SystemPermissionJNI", isInAndroidSdk = false)
    public static class OfSystemPermissionJNI extends ShadowModuleLocationJNI {
    }

    @Implements(className = "com.cocos.game.OrientationModule", isInAndroidSdk = false)
    public static class OfOrientationModule extends ShadowModuleRuntimeOrientationJNI {
    }

    @Implements(className = "com.cocos.game.ScreenCaptureModule", isInAndroidSdk = false)
    public static class OfScreenCaptureModule extends ShadowModuleRuntimeScreenJNI {
    }

    @Implements(className = "com.cocos.game.NativeGameBridge", isInAndroidSdk = false)
    public static class OfNativeGameBridge extends ShadowModuleRuntimeSystemInfoJNI {
    }

    @Implements(className = "com.cocos.game.GameAudioSession", isInAndroidSdk = false)
    public static class OfGameAudioSession extends ShadowGameAudioSessionJNI {
    }
}
