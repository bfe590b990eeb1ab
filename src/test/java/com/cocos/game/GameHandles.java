/*
 * Test helper that builds handles through reflection, so tests reach the same non-public
 * constructors the runtime calls. loadCore constructs the core from the test's class loader.
 * create asks that core for its root and assets paths, merges them with fixed entry file names and
 * a plugin directory into a copy of the caller's extras, and then constructs the handle.
 * startOptions and dir supply per-game directories under the app's files directory, creating them
 * on demand.
 */
package com.cocos.game;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.lang.reflect.Constructor;

/**
 * Builds a game handle the way app.runtime.GameRuntimeImpl does: the core loaded by name with the
 * runtime's load options (none: the static core in the APK), then com.cocos.game.CocosGameHandleImpl
 * loaded by name from the core's class loader with the runtime's creation parameters.
 */
final class GameHandles {
    private GameHandles() {
    }

    static CocosGameCoreHandle loadCore() throws Exception {
        Class<?> coreClass = GameHandles.class.getClassLoader().loadClass("com.cocos.game.CocosGameCoreHandleImpl");
        Constructor<?> constructor = coreClass.getDeclaredConstructor(Bundle.class);
        // setAccessible lets newInstance reach a constructor that need not be public; without it
        // the call throws IllegalAccessException.
        constructor.setAccessible(true);
        return (CocosGameCoreHandle) constructor.newInstance(new Bundle());
    }

    static CocosGameHandleBase create(Context context, Bundle creationExtras) throws Exception {
        CocosGameCoreHandle core = loadCore();
        // The handle class is looked up through the core's own class loader, so both classes come
        // from the same loader.
        Class<?> implClass = core.getClass().getClassLoader().loadClass("com.cocos.game.CocosGameHandleImpl");
        Constructor<?> constructor = implClass.getDeclaredConstructor(Context.class, Bundle.class);
        constructor.setAccessible(true);
        // Copying leaves the caller's Bundle untouched. Keys set unconditionally below overwrite
        // any copied value. The three read back from creationExtras keep a caller's value and
        // otherwise default to 200, the cache directory and view type 1.
        Bundle params = new Bundle(creationExtras);
        params.putString("rt_core_root_path", core.getCoreRootPath());
        params.putString("rt_core_assets_path", core.getCoreAssetsPath());
        params.putString("rt_runtime_storage_path_plugin", dir(context, "plugin").getAbsolutePath());
        params.putString("rt_runtime_game_package_js_enter_path", "main.js");
        params.putString("rt_runtime_game_package_game_config_path", "game.config.json");
        params.putString("rt_runtime_game_sub_package_js_enter_path", "game.js");
        params.putInt("rt_game_http_cache_limit_storage", creationExtras.getInt("rt_game_http_cache_limit_storage", 200));
        params.putString("rt_game_http_cache_path", creationExtras.getString("rt_game_http_cache_path", context.getCacheDir().getAbsolutePath()));
        params.putInt("rt_game_view_type", creationExtras.getInt("rt_game_view_type", 1));
        return (CocosGameHandleBase) constructor.newInstance(context, params);
    }

    static CocosGameHandleBase create(Context context) throws Exception {
        return create(context, new Bundle());
    }

    /**
     * Start options of a user's game: its local storage file and temp and data directories.
     */
    static Bundle startOptions(Context context) {
        Bundle options = new Bundle();
        options.putString("rt_core_assets_path", "rt-assets:/");
        options.putString("rt_user_game_local_storage_path", new File(dir(context, "user"), "localStorage.db").getAbsolutePath());
        options.putString("rt_user_game_temp_path", dir(context, "temp").getAbsolutePath());
        options.putString("rt_user_game_data_path", dir(context, "data").getAbsolutePath());
        return options;
    }

    static File dir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        // mkdirs returns false when the directory already exists and that result is ignored, so
        // repeated calls for one name just return the same path.
        dir.mkdirs();
        return dir;
    }
}
