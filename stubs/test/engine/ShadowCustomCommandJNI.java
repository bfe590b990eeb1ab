// Stand-in for the native engine: receives custom command completions and host scripts from com.cocos.game.CustomCommandDispatcher. The game's script side is whatever the test puts in the field game; without one the engine refuses the script as the real one does when it cannot run it.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.os.Bundle;

import java.util.function.Function;

@Implements(className = "com.cocos.game.CustomCommandJNI", isInAndroidSdk = false)
public class ShadowCustomCommandJNI {
    /**
     * The running game's answer to a script: null refuses it (NativeOnRunScript returns an error),
     * otherwise the engine later calls _onRunScriptComplete with the game's result.
     */
    public static Function<String, ScriptResult> game;

    /** What the game gives back for one script. */
    public static final class ScriptResult {
        public final boolean success;
        public final String result;
        public final Bundle extra;
        public final String error;

        public ScriptResult(boolean success, String result, Bundle extra, String error) {
            this.success = success;
            this.result = result;
            this.extra = extra;
            this.error = error;
        }
    }

    @org.robolectric.annotation.RealObject
    protected Object realObject;

    @Implementation
    protected void nativeCreate(long address) {
        GameEngine.moduleCreated("CustomCommandJNI", realObject, address);
    }

    @Implementation
    protected void nativeDestroy(long address) {
        GameEngine.moduleDestroyed("CustomCommandJNI", realObject, address);
    }

    @Implementation
    protected String NativeOnRunScript(long address, String script, Object callback) {
        EngineCalls.record("NativeOnRunScript", address, script, callback);
        if (game == null) {
            return "no running game to run the script";
        }
        ScriptResult r = game.apply(script);
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            try {
                java.lang.reflect.Method m = realObject.getClass().getMethod("_onRunScriptComplete",
                        Object.class, boolean.class, String.class, Bundle.class, String.class);
                m.invoke(realObject, callback, r.success, r.result, r.extra, r.error);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        return null;
    }

    @Implementation
    protected void NativeOnCallCustomCommandComplete(long address, int commandId, boolean result, Bundle args, String errorMsg) {
        EngineCalls.record("NativeOnCallCustomCommandComplete", address, commandId, result, args, errorMsg);
    }

    /**
     * The same shadow on the concrete class the game handle builds: Robolectric binds an object's
     * shadow when the object's own class is constructed, so the subclass must be named too.
     */
    @Implements(className = "com.cocos.game.CustomCommandDispatcher", isInAndroidSdk = false)
    public static class OfCustomCommandDispatcher extends ShadowCustomCommandJNI {
    }
}
