/*
 * Adapts the engine runtime to the app's engine.GameResult interface. Core loading and game-handle
 * creation pass through, with results translated by CoreLoadListener and GameCreateListener.
 * Before creation, the app's core handle wrapper is unwrapped back to the engine type. getManager
 * wraps four known manager kinds in holder classes that other listeners cast back to, and any
 * other name returns the engine's object as is.
 */
package game.bridge;

import android.app.Activity;
import android.os.Bundle;

import com.cocos.game.CocosGameCoreHandle;
import com.cocos.game.CocosGameCoreManager;
import com.cocos.game.CocosGamePackageManager;
import com.cocos.game.CocosGamePluginManagerV2;
import com.cocos.game.CocosGameRuntimeV2;
import com.cocos.game.CocosGameUserManager;

import tech.sud.logger.LogUtils;

public class RuntimeProxy implements engine.GameResult {
    public final CocosGameRuntimeV2 runtime;

    public RuntimeProxy(CocosGameRuntimeV2 runtime) {
        this.runtime = runtime;
    }

    @Override
    public void loadCore(gameruntime.CoreLoadCallback packageLoadCallback) {
        // The core is loaded with a null options argument.
        runtime.loadCore(null, new CoreLoadListener(packageLoadCallback));
    }

    @Override
    public void createGameHandle(Activity activity, Bundle bundle, core.CoreHandle coreHandle, gameruntime.GameCallback gameCallback) {
        CocosGameCoreHandle cocosGameCoreHandle;
        try {
            // A wrapper holding the wrong type makes this cast throw. The error is logged to file
            // and reported through gameCallback.onFailure, and no game handle is created.
            cocosGameCoreHandle = (CocosGameCoreHandle) coreHandle.handle;
        } catch (Exception e) {
            LogUtils.file("SudRuntime2GameRuntimeProxy", "\u53d1\u751f\u5f02\u5e38\uff1a" + LogUtils.getErrorInfo(e));
            gameCallback.onFailure(e);
            return;
        }
        runtime.createGameHandle(activity, bundle, cocosGameCoreHandle, new GameCreateListener(gameCallback));
    }

    @Override
    public Object getManager(String name) {
        if ("rt_manager_core".equals(name)) {
            // Each known name is type-checked before wrapping. If the engine returns something
            // else, such as null, control falls through to the final call, which asks the engine a
            // second time.
            Object manager = runtime.getManager(name, null);
            if (manager instanceof CocosGameCoreManager) {
                return new CoreManagerHolder((CocosGameCoreManager) manager);
            }
        } else if ("rt_manager_game_package".equals(name)) {
            Object manager = runtime.getManager(name, null);
            if (manager instanceof CocosGamePackageManager) {
                return new PackageManagerHolder((CocosGamePackageManager) manager);
            }
        } else if ("rt_manager_plugin".equals(name)) {
            Object manager = runtime.getManager(name, null);
            if (manager instanceof CocosGamePluginManagerV2) {
                return new PluginManagerHolder((CocosGamePluginManagerV2) manager);
            }
        } else if ("rt_manager_user".equals(name)) {
            Object manager = runtime.getManager(name, null);
            if (manager instanceof CocosGameUserManager) {
                return new UserManagerHolder((CocosGameUserManager) manager);
            }
        }
        // Unknown names and failed type checks return the engine's object unwrapped, so callers
        // cannot assume a holder type.
        return runtime.getManager(name, null);
    }

}
