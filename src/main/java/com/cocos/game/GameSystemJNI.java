/*
 * Wraps a native game runtime object in a Java state machine. The constructor reads the display
 * size and builds an OkHttp client with a disk cache. It passes these, with a flat key/value
 * environment array, to nativeConstruct and keeps the returned pointer in nativePtr. create and
 * start rebuild that array from optionBundle, falling back to defaultBundle. create, start, play,
 * pause and stop check gameState before calling their native counterpart, and otherwise only log a
 * warning. gameState is assigned only in _onStateChanged, which also notifies listeners.
 */
package com.cocos.game;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

final class GameSystemJNI {
    /**
     * Each evaluates to "false" or "true", the exact text written as boolean values into the
     * environment array.
     */
    public final static String falseText = String.valueOf(false);
    public final static String trueText = String.valueOf(true);
    private static final String TAG = "rt_game_system_jni";

    static {
        // This class's own native registration runs first, with its class loader, and then each
        // module's NativeInit in a fixed order; all of it happens once, when the class is first
        // loaded.
        NativeInit(GameSystemJNI.class.getClassLoader());
        ModuleContext2DJNI.NativeInit();
        ModuleRuntimeBatteryJNI.NativeInit();
        ModuleRuntimeVibrateJNI.NativeInit();
        ModuleMediaContextJNI.NativeInit();
        ModuleHttpClientJNI.NativeInit();
        ModuleRuntimeAudioJNI.NativeInit();
    }

    public final Context context;
    public final Bundle defaultBundle;
    /**
     * Stays 0 if the constructor returns early; finalize sets it back to 0 after nativeDestruct.
     */
    public long nativePtr = 0;
    public Bundle optionBundle;
    public Cache httpCache = null;
    /**
     * Filled in by _genEnvStringArray from the pixel ratio option, which defaults to 1; _reset
     * sets it to 0.
     */
    public int pixelRatio;
    public String appId;
    /**
     * Set from the cleanup registration result; when true, finalize does not call nativeDestruct.
     */
    public boolean skipNativeDestruct = false;
    // 0: unavailable, 1: waiting, 2: running, 3: playing
    public int gameState = 0;

    public ArrayList<CocosGameHandleV2.GameStateChangeListener> stateChangeListeners;

    public TrimMemoryCallbacks componentCallbacks;

    public CocosGameHandleV2.GameFatalErrorListener fatalErrorListener;

    public CocosGameHandleV2.GameQueryExitListener queryExitListener;

    public CocosGameHandleV2.MediaPlayerCreatedListener mediaPlayerCreatedListener;
    public WeakReference weakSelf = new WeakReference<>(null);

    /**
     * Created lazily by getMediaPlayerHandle and keyed by the player handle id.
     */
    public HashMap mediaPlayerHandles = null;

    public GameSystemJNI(final Context context, final Bundle bundle) {
        this.context = context;
        this.defaultBundle = bundle;
        // init window width
        int widthPixels;
        int heightPixels;

        // Metrics come from the default display when the DisplayManager service exists, and
        // otherwise from the context's resources.
        DisplayMetrics dm = new DisplayMetrics();
        final DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        if (null != displayManager) {// on multi-display device
            displayManager.getDisplay(Display.DEFAULT_DISPLAY).getMetrics(dm);
        } else {
            dm = context.getResources().getDisplayMetrics();
        }
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;

        {
            // The limit is read in megabytes and converted to bytes for the cache, e.g. 50 becomes
            // 50 * 1024 * 1024 = 52,428,800.
            final int limit_http_cache_storage = bundle.getInt("rt_game_http_cache_limit_storage");
            final String rt_game_http_cache_path = bundle.getString("rt_game_http_cache_path");

            httpCache = new Cache(new File(rt_game_http_cache_path), limit_http_cache_storage * 1024 * 1024);
            HashMap sharedMap = HttpClientImpl.activeTasks;
            // One client carries the disk cache and a cookie jar and is handed to the native side
            // for its HTTP traffic.
            final OkHttpClient sharedOkHttpClient = new OkHttpClient.Builder()
                    .cache(httpCache)
                    .cookieJar(new StaticCookieJar())
                    .build();
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // On this early return, nativePtr stays 0, stateChangeListeners and
                // componentCallbacks stay null, and no cleanup is registered.
                return;
            }

            // The environment is built here before optionBundle or appId are assigned, so it draws
            // only on defaultBundle and writes an empty app id.
            this.nativePtr = nativeConstruct(context, sharedOkHttpClient, applicationInfo.publicSourceDir, _genEnvStringArray(), context.getAssets(), widthPixels, heightPixels);
            String log = "GameSystem constructed: 0x" + Long.toHexString(this.nativePtr);
            CocosRuntimeLogJNI.Log(3, TAG, log);
            Log.i(TAG, log);
        }

        this.stateChangeListeners = new ArrayList<CocosGameHandleV2.GameStateChangeListener>();
        this.componentCallbacks = new TrimMemoryCallbacks(this);

        // The holder captures the pointer value now. The registry's result decides whether
        // finalize later destroys the native object itself.
        skipNativeDestruct = CleanerRegistry.registerCleanup(this, new NativePtrHolder(this.nativePtr));
    }


    /**
     * Listeners see the old state and the incoming one while gameState is still unchanged. The
     * list is copied first so that a listener can add or remove listeners during the callback
     * without breaking the iteration.
     */
    private void _onPreStateChanged(int newState) {
        final int oldState = this.gameState;
        if (this.stateChangeListeners != null) {
            ArrayList<CocosGameHandleV2.GameStateChangeListener> local = new ArrayList<CocosGameHandleV2.GameStateChangeListener>(this.stateChangeListeners);
            for (CocosGameHandleV2.GameStateChangeListener listener : local) {
                listener.preStateChange(oldState, newState);
            }
        }
    }

    /**
     * gameState is updated before listeners run, so a listener calling getGameState sees the new
     * value. Memory callbacks are registered only on the 0 to 1 transition and unregistered on any
     * move back to 0; both happen only when the listener list exists.
     */
    private void _onStateChanged(int newState) {
        final int oldState = this.gameState;
        this.gameState = newState;
        if (this.stateChangeListeners != null) {

            if (newState == 0) {
                context.unregisterComponentCallbacks(this.componentCallbacks);
            } else if (newState == 1 && oldState == 0) {
                context.registerComponentCallbacks(this.componentCallbacks);
            }


            ArrayList<CocosGameHandleV2.GameStateChangeListener> local = new ArrayList<CocosGameHandleV2.GameStateChangeListener>(this.stateChangeListeners);
            for (CocosGameHandleV2.GameStateChangeListener listener : local) {
                listener.onStateChanged(oldState, newState);
            }
        }
    }

    /**
     * The state is unchanged; every listener gets the current state, the error code and a
     * Throwable carrying the description.
     */
    private void _onStateChangeFailure(int errorCode, String errorDesc) {
        final int oldState = this.gameState;

        if (this.stateChangeListeners != null) {
            ArrayList<CocosGameHandleV2.GameStateChangeListener> local = new ArrayList<CocosGameHandleV2.GameStateChangeListener>(this.stateChangeListeners);
            for (CocosGameHandleV2.GameStateChangeListener listener : local) {
                listener.onFailure(oldState, errorCode, new Throwable(errorDesc));
            }
        }
    }

    /**
     * Unlike the _on* variants, these iterate the live list without copying it. Each listener's
     * exception is caught and logged, so one failing listener does not stop the rest.
     */
    private void _notifyPreStateChange(int oldState, int newState) {
        ArrayList<CocosGameHandleV2.GameStateChangeListener> listeners = this.stateChangeListeners;
        for (CocosGameHandleV2.GameStateChangeListener listener : listeners) {
            try {
                listener.preStateChange(oldState, newState);
            } catch (Exception e) {
                CocosRuntimeLogJNI.Log(Log.WARN, TAG, "_notifyPreStateChange error: \n" + Log.getStackTraceString(e));
                Log.e(TAG, "_notifyPreStateChange error: ", e);
            }
        }
    }

    private void _notifyChangeStateFail(int oldState, int newState, String errorMsg) {
        ArrayList<CocosGameHandleV2.GameStateChangeListener> listeners = this.stateChangeListeners;
        for (CocosGameHandleV2.GameStateChangeListener listener : listeners) {
            try {
                // The new state goes in the position where _onStateChangeFailure passes an error
                // code.
                listener.onFailure(oldState, newState, new RuntimeException(errorMsg));
            } catch (Exception e) {
                CocosRuntimeLogJNI.Log(Log.WARN, TAG, "_notifyChangeStateFail error: \n" + Log.getStackTraceString(e));
                Log.e(TAG, "_notifyChangeStateFail error: ", e);
            }
        }
    }

    private void _notifyStateChanged(int oldState, int newState) {
        ArrayList<CocosGameHandleV2.GameStateChangeListener> listeners = this.stateChangeListeners;
        for (CocosGameHandleV2.GameStateChangeListener listener : listeners) {
            try {
                listener.onStateChanged(oldState, newState);
            } catch (Exception e) {
                CocosRuntimeLogJNI.Log(Log.WARN, TAG, "_notifyStateChanged error: \n" + Log.getStackTraceString(e));
                Log.e(TAG, "_notifyStateChanged error: ", e);
            }
        }
    }


    /**
     * Builds a flat array of alternating key and value strings, e.g.
     * ["_rt_game_env_display_refresh_rate", "60", ...]. Some keys may appear more than once, such
     * as entry script paths and encryption entries. Each option is looked up in optionBundle and
     * then in defaultBundle.
     */
    private String[] _genEnvStringArray() {

        final ArrayList<String> env = new ArrayList();
        Display display = null;
        final DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        if (null != displayManager) {// on multi-display device
            display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        }
        env.add("_rt_game_env_display_refresh_rate");
        // Without a display to query, 60 is written as the refresh rate.
        if (null != display) {
            env.add(String.valueOf(display.getRefreshRate()));
        } else {
            env.add(String.valueOf(60));
        }
        {
            String assets_path = this.getOptionString("rt_core_assets_path");
            if (null == assets_path || assets_path.isEmpty()) {
                assets_path = "rt-assets:/";
            }
            env.add("_rt_game_env_core_assets_dir");
            env.add(assets_path);
        }

        env.add("_rt_game_env_plugin_root_dir");
        // Read from defaultBundle only, so optionBundle cannot override the plugin directory.
        env.add(defaultBundle.getString("rt_runtime_storage_path_plugin"));
        String appId;
        {
            appId = this.appId;
            env.add("_rt_game_env_app_id");
            env.add(null == appId ? "" : appId);
        }

        env.add("_rt_game_env_core_version");
        env.add(CocosGameCoreHandleImpl.GetCoreVersion());

        final String jsc_secret_key = getOptionString("rt_game_start_opt_jsc_secret_key");
        final Map<String, String> resource_encrypt_info = new HashMap<>();
        // An empty or missing key adds no encryption entries. Otherwise one pair of key/value
        // entries maps the ".jsc$" pattern to the key.
        if (!TextUtils.isEmpty(jsc_secret_key)) {
            resource_encrypt_info.put(".jsc$", jsc_secret_key);
        }
        for (Map.Entry<String, String> info : resource_encrypt_info.entrySet()) {
            env.add("_rt_game_env_resource_encrypt_info_key");
            env.add(info.getKey());
            env.add("_rt_game_env_resource_encrypt_info_value");
            env.add(info.getValue());
        }

        final String custom_search_path = this.getOptionString("rt_game_start_opt_custom_search_path");
        // add search path list to game env
        if (!TextUtils.isEmpty(custom_search_path)) {
            String new_custom_search_path = custom_search_path;
            // verify
            if (custom_search_path.startsWith("/")) {
                // absolute path
                File searchDir = new File(custom_search_path);
                if (!searchDir.isDirectory()) {
                    String log = "invalid search dir: " + custom_search_path;
                    CocosRuntimeLogJNI.Log(4, TAG, log);
                    Log.w(TAG, log);
                    new_custom_search_path = "";
                }
            } else {
                // Paths already starting with the "rt-assets:/" scheme pass through unchanged.
                // Other relative paths resolve against the core root path, e.g. root "/data/core"
                // and "res" give "/data/core/res" if that directory exists.
                if (!custom_search_path.startsWith("rt-assets:/")) {
                    // relative to core root path
                    String coreRootPath = null;
                    if (null != this.optionBundle) {
                        coreRootPath = this.optionBundle.getString("rt_core_root_path");
                    }
                    if (TextUtils.isEmpty(coreRootPath)) {
                        if (null != defaultBundle) {
                            coreRootPath = defaultBundle.getString("rt_core_root_path");
                        }
                    }
                    // With no core root path, the relative path is placed under the assets scheme,
                    // e.g. "res" becomes "rt-assets:/res".
                    if (TextUtils.isEmpty(coreRootPath)) {
                        new_custom_search_path = "rt-assets:/".concat(custom_search_path);
                    } else {
                        File searchDir = new File(coreRootPath, custom_search_path);
                        if (searchDir.isDirectory()) {
                            new_custom_search_path = searchDir.getAbsolutePath();
                        } else {
                            String log = "invalid search dir: " + custom_search_path;
                            CocosRuntimeLogJNI.Log(4, TAG, log);
                            Log.w(TAG, log);
                            new_custom_search_path = "";
                        }
                    }
                }
            }
            env.add("_rt_game_env_resource_search_paths");
            env.add(new_custom_search_path);
        }

        _generateString(env, "rt_game_start_opt_launch_options", "_rt_game_env_launch_option", "");

        _generateString(env, "rt_game_user_id", "_rt_game_env_user_id", "");

        _generateString(env, "rt_package_content_path", "_rt_game_env_app_package_dir", "");

        {
            String game_config_path = null;
            String package_content_path = this.getOptionString("rt_package_content_path");
            String internal_game_config_path = this.getOptionString("rt_runtime_game_package_game_config_path");
            {
                if (TextUtils.isEmpty(internal_game_config_path)) {
                    // default
                    internal_game_config_path = "game.config.json";
                }
                // If the package content path is null, java.io.File treats the config name alone
                // as the path, so getAbsolutePath resolves it against the working directory.
                game_config_path = new File(package_content_path, internal_game_config_path).getAbsolutePath();
                env.add("_rt_game_env_app_config_path");
                env.add(TextUtils.isEmpty(game_config_path) ? "" : game_config_path);
            }
        }

        _generateString(env, "rt_package_detail_path", "_rt_game_env_app_detail_path", "");
        _generateString(env, "rt_user_game_temp_path", "_rt_game_env_app_temp_dir", "");
        _generateString(env, "rt_user_game_data_path", "_rt_game_env_app_user_data_dir", "");
        _generateString(env, "rt_core_root_path", "_rt_game_env_core_root_dir", "");
        {
            // Also stored in the field so Java code can read the ratio used for this environment.
            this.pixelRatio = this._getOptionInt("rt_game_start_opt_pixel_ratio", 1);
            env.add("_rt_game_env_surface_pixel_ratio");
            env.add(String.valueOf(this.pixelRatio));
        }
        env.add("_rt_game_env_app_start_time");
        // The start time is taken anew on every call, so create and start each send their own
        // timestamp.
        env.add(String.valueOf(System.currentTimeMillis()));
        {
            final int limit_download_content_size = this._getOptionInt("rt_game_start_opt_limit_download_content_size", 50);
            env.add("_rt_game_env_download_content_size_limit_mb");
            env.add(String.valueOf(limit_download_content_size));
        }

        {
            final int limit_user_storage = this._getOptionInt("rt_game_start_opt_limit_user_storage", 50);
            env.add("_rt_game_env_app_storage_limit_mb");
            env.add(String.valueOf(limit_user_storage));
        }
        {
            // use given entry script
            String custom_js_entry = this.getOptionString("rt_game_start_opt_custom_js_entry");
            // The custom entry is written only when set. It is independent of the default entry
            // below, so both may appear.
            if (!TextUtils.isEmpty(custom_js_entry)) {
                env.add("_rt_game_env_custom_js_entry");
                env.add(custom_js_entry);
            }
        }
        // recalculate entry script
        {
            boolean disable_default_js_entry = this._getOptionBoolean("rt_game_start_opt_disable_default_js_entry");
            final List<String> normalEntryScriptPaths = new ArrayList<>();
            // When not disabled, exactly one default entry path is written, falling back to
            // "main.js".
            if (!disable_default_js_entry) {
                String entryScriptPath = this.getOptionString("rt_runtime_game_package_js_enter_path");
                if (TextUtils.isEmpty(entryScriptPath)) {
                    // default
                    entryScriptPath = "main.js";
                }
                normalEntryScriptPaths.add(entryScriptPath);
            }

            for (int i = 0; i < normalEntryScriptPaths.size(); ++i) {
                env.add("_rt_game_env_entry_script_paths");
                env.add(normalEntryScriptPaths.get(i));
            }
        }

        // The default "main.js" applies only when the value is null; an empty string from
        // defaultBundle is passed through as empty.
        _generateString(env, "rt_runtime_game_sub_package_js_enter_path", "_rt_game_env_sub_package_js_enter_path", "main.js");

        // The do/while(false) allows an early break: the debugger flag is written only if at least
        // one bundle contains its key at all.
        do {
            boolean has_option_debugger = null != this.optionBundle && this.optionBundle.containsKey("rt_game_debug_option_enable_debugger");
            boolean has_default_debugger = null != this.defaultBundle && this.defaultBundle.containsKey("rt_game_debug_option_enable_debugger");
            if (!has_option_debugger && !has_default_debugger) {
                break;
            }
            _generateBoolean(env, "rt_game_debug_option_enable_debugger", "_rt_game_env_debug_enable_debugger", GameSystemJNI.falseText);
        } while (false);
        _generateInt(env, "rt_game_debug_option_enable_debugger_port", "_rt_game_env_debug_enable_debugger_port", 0);
        _generateBoolean(env, "rt_game_debug_option_enable_debugger_waiting", "_rt_game_env_debug_enable_debugger_waiting", GameSystemJNI.falseText);
        _generateBoolean(env, "rt_game_debug_option_enable_fps", "_rt_game_env_debug_enable_fps", GameSystemJNI.falseText);
        _generateBoolean(env, "rt_game_debug_option_enable_v_console", "_rt_game_env_debug_enable_v_console", GameSystemJNI.falseText);
        _generateBoolean(env, "rt_runtime_enable_third_script", "_rt_game_env_enable_third_script", GameSystemJNI.falseText);
        _generateBoolean(env, "rt_runtime_enable_timing_log", "_rt_game_env_enable_timing_log", GameSystemJNI.falseText);
        _generateInt(env, "rt_game_network_timeout_download", "_rt_game_env_network_timeout_download", 60000);
        _generateInt(env, "rt_game_network_timeout_upload", "_rt_game_env_network_timeout_upload", 60000);
        _generateInt(env, "rt_game_network_timeout_web_socket", "_rt_game_env_network_timeout_web_socket", 60000);
        _generateInt(env, "rt_game_network_timeout_xml_http_request", "_rt_game_env_network_timeout_xml_http_request", 60000);
        _generateBoolean(env, "rt_game_start_opt_webgl_context_force_alpha", "_rt_game_env_webgl_context_force_alpha", falseText);
        // the webgl-specific render thread mode applies only when the generic one is not given
        if (null != this.optionBundle && this.optionBundle.containsKey("rt_game_start_opt_webgl_render_thread_mode")
                && !this.optionBundle.containsKey("rt_game_start_opt_render_thread_mode")) {
            // Reads both bundles for the webgl-specific key, and writes the result under the same
            // environment key as the generic option.
            _generateInt(env, "rt_game_start_opt_webgl_render_thread_mode", "_rt_game_env_render_thread_mode", 0);
        } else {
            _generateInt(env, "rt_game_start_opt_render_thread_mode", "_rt_game_env_render_thread_mode", 0);
        }

        _generateBoolean(env, "rt_game_preload_compatible_js_on_create", "_rt_game_env_preload_compatible_js_on_create", GameSystemJNI.falseText);
        _generateBoolean(env, "rt_game_start_opt_use_v8_cached_code", "_rt_game_env_use_v8_cached_code", GameSystemJNI.falseText);
        // 统计相关信息 start

        {
            // The company name, company id and statistics service id are each added only when
            // non-empty.
            String company_name = this.getOptionString("rt_game_start_opt_company_name");
            if (!TextUtils.isEmpty(company_name)) {
                env.add("_rt_game_env_company_name");
                env.add(company_name);
            }
        }

        {
            String company_id = this.getOptionString("rt_game_start_opt_company_id");
            if (!TextUtils.isEmpty(company_id)) {
                env.add("_rt_game_env_company_id");
                env.add(company_id);
            }
        }

        {
            String statistics_service_id = this.getOptionString("rt_game_start_opt_statistics_service_id");
            if (!TextUtils.isEmpty(statistics_service_id)) {
                env.add("_rt_game_env_statistics_service_id");
                env.add(statistics_service_id);
            }
        }
        // 统计相关信息  end

        String envArray[] = new String[env.size()];
        env.toArray(envArray);
        return envArray;
    }

    private native long nativeConstruct(//初始时调用
                                        final Context context,
                                        final OkHttpClient client,
                                        final String apkFilePath,
                                        final String[] initEnv,
                                        final AssetManager assetManager,
                                        final int displayWidthInPixels,
                                        final int displayHeightInPixels);

    /**
     * Takes the native pointer explicitly rather than reading the field.
     */
    final native void nativeTrimMemory(long nativePtr);


    /**
     * Only a true value in either bundle yields "true"; otherwise defaultValue is written. Every
     * call here passes falseText, so the value is always "true" or "false".
     */
    private void _generateBoolean(final List<String> env, final String optionName, final String envName, final String defaultValue) {
        final boolean bvalue = this._getOptionBoolean(optionName);
        env.add(envName);
        env.add(bvalue ? GameSystemJNI.trueText : defaultValue);
    }

    private void _generateInt(final List<String> env, final String optionName, final String envName, final int defaultValue) {
        final int value = this._getOptionInt(optionName, defaultValue);
        env.add(envName);
        // Concatenation turns the int into its decimal text, e.g. 60000 becomes "60000".
        env.add("" + value);
    }

    private void _generateString(final List<String> env, final String optionName, final String envName, final String defaultValue) {
        final String value = this.getOptionString(optionName);
        env.add(envName);
        // A null value is replaced by defaultValue, but an empty string is kept as empty.
        env.add(null != value ? value : defaultValue);
    }

    private boolean _getOptionBoolean(final String key) {
        // A true in either bundle wins, so a false in optionBundle cannot override a true in
        // defaultBundle.
        boolean value = null != this.optionBundle && this.optionBundle.getBoolean(key);
        if (!value) {
            value = null != this.defaultBundle && this.defaultBundle.getBoolean(key);
        }
        return value;
    }

    private int _getOptionInt(final String key, final int defaultValue) {
        // Zero means "not set" here. A 0 in optionBundle falls through to defaultBundle, and 0 in
        // both returns defaultValue. For example, a pixel ratio of 0 in both bundles gives 1.
        int value = null != this.optionBundle ? this.optionBundle.getInt(key) : 0;
        if (0 == value) {
            value = null != this.defaultBundle ? this.defaultBundle.getInt(key) : 0;
        }
        return 0 != value ? value : defaultValue;
    }

    private void _onFatalError(String error_message) {
        if (null != this.fatalErrorListener) {
            this.fatalErrorListener.onError(error_message);
        }
    }

    /**
     * Without an exit listener, a query to exit destroys the game at once.
     */
    private void _onJniGameQueryExit(String exitCode) {
        if (null != this.queryExitListener) {
            this.queryExitListener.onQueryExit(this.appId, exitCode);
        } else {
            // force destroy
            this.destroy();
        }
    }

    private void _onMediaPlayerCreated(final long jniPtr) {
        if (null != this.mediaPlayerCreatedListener) {
            this.mediaPlayerCreatedListener.onMediaPlayerCreated(jniPtr);
        }
    }

    /**
     * Clears only per-launch settings. gameState, listeners and nativePtr are kept, so the same
     * instance can be created again.
     */
    private void _reset() {
        this.optionBundle = null;
        this.pixelRatio = 0;
        this.appId = null;
    }

    public void addGameStateChangeListener(CocosGameHandleV2.GameStateChangeListener listener) {
        if (null != listener) {
            this.stateChangeListeners.add(listener);
        }
    }

    public void create() {
        // Only state 0 may create. This method does not set gameState itself; the environment
        // reflects optionBundle and appId as they are at this call.
        if (this.gameState == 0) {
            this.nativeCreate(nativePtr, _genEnvStringArray());
        } else if (this.gameState == 1) {
            String log = "GameSystem has been created";
            CocosRuntimeLogJNI.Log(4, TAG, log);
            Log.w(TAG, log);
        } else {
            String log = "create failed, state should be GAME_STATE_UNAVAILABLE";
            CocosRuntimeLogJNI.Log(4, TAG, log);
            Log.w(TAG, log);
        }
    }

    private native boolean nativeCreate(long jniPtr, String[] args);

    public void destroy() {
        // Skipped in state 0. The per-launch fields are cleared only when the native side reports
        // success.
        if (this.gameState != 0) {
            if (this.nativeDestroy(this.nativePtr)) {
                this._reset();
            }
        }
    }

    private native boolean nativeDestroy(long jniPtr);

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // Runs only when cleanup was not registered elsewhere; nativePtr is zeroed afterwards so
        // the pointer value is not kept.
        if (!skipNativeDestruct) {
            nativeDestruct(this.nativePtr);
            String log = "GameSystem destructed : 0x" + Long.toHexString(this.nativePtr);
            CocosRuntimeLogJNI.Log(3, TAG, log);
            Log.i(TAG, log);
            this.nativePtr = 0;
        }
    }

    public int getGameState() {
        return gameState;
    }

    public Cache getHttpCache() {
        return this.httpCache;
    }

    public long getJNIPtr() {
        return this.nativePtr;
    }

    public CocosGameMediaPlayerHandle getMediaPlayerHandle(long playerHandleId) {
        if (null == this.mediaPlayerHandles) {
            this.mediaPlayerHandles = new HashMap<Long, CocosMediaPlayerHandleImpl>();
        }
        // Handles are cached per id, so repeated calls with the same id return the same instance,
        // which is bound to the current nativePtr.
        CocosGameMediaPlayerHandle mediaPlayerHandle = (CocosMediaPlayerHandleImpl) this.mediaPlayerHandles.get(playerHandleId);
        if (null == mediaPlayerHandle) {
            mediaPlayerHandle = new CocosMediaPlayerHandleImpl(nativePtr, playerHandleId);
            this.mediaPlayerHandles.put(playerHandleId, mediaPlayerHandle);
        }
        return mediaPlayerHandle;
    }

    public String getOptionString(String key) {
        String value = null != this.optionBundle ? this.optionBundle.getString(key) : null;
        // An empty string in optionBundle counts as unset and falls back to defaultBundle; the
        // result may still be null.
        if (TextUtils.isEmpty(value)) {
            value = null != this.defaultBundle ? this.defaultBundle.getString(key) : null;
        }
        return value;
    }

    public boolean isActive() {
        // Running (2) and playing (3) both count as active; waiting (1) does not.
        return this.gameState == 2 || this.gameState == 3;
    }

    public void pause() {
        // Only a playing game can pause, and state 2 is taken as already paused.
        if (this.gameState == 3) {
            this.nativePause(nativePtr);
        } else if (this.gameState == 2) {
            String log = "GameSystem has been paused";
            CocosRuntimeLogJNI.Log(4, TAG, log);
            Log.w(TAG, log);
        } else {
            String log = "pause failed, state should be GAME_STATE_PLAYING";
            CocosRuntimeLogJNI.Log(4, TAG, log);
            Log.w(TAG, log);
        }
    }

    private native boolean nativePause(long jniPtr);

    public void play() {
        // Play is allowed from both waiting and running, so it resumes a paused game as well as
        // one that has only been created.
        if (this.gameState == 1 || this.gameState == 2) {
            nativePlay(nativePtr);
        } else if (this.gameState == 3) {
            String log = "GameSystem has been played";
            CocosRuntimeLogJNI.Log(4, TAG, log);
            Log.w(TAG, log);
        } else {
            String log = "play failed, state should be GAME_STATE_WAITING or GAME_STATE_RUNNING";
            CocosRuntimeLogJNI.Log(4, TAG, log);
            Log.w(TAG, log);
        }
    }

    private native boolean nativePlay(long jniPtr);

    public void removeGameStateChangeListener(CocosGameHandleV2.GameStateChangeListener listener) {
        if (null != listener) {
            this.stateChangeListeners.remove(listener);
        }
    }


    public void setFatalErrorListener(CocosGameHandleV2.GameFatalErrorListener fatalErrorListener) {
        this.fatalErrorListener = fatalErrorListener;
    }

    public void setGameQueryExitListener(CocosGameHandleV2.GameQueryExitListener listener) {
        this.queryExitListener = listener;
    }

    /**
     * Also tells the native side whether to report new media players, so null turns the callbacks
     * off.
     */
    public void setMediaPlayerCreatedListener(CocosGameHandleV2.MediaPlayerCreatedListener listener) {
        this.mediaPlayerCreatedListener = listener;
        if (null != this.mediaPlayerCreatedListener) {
            nativeSetMediaPlayerCreatedListener(nativePtr, true);
        } else {
            nativeSetMediaPlayerCreatedListener(nativePtr, false);
        }
    }

    private native void nativeSetMediaPlayerCreatedListener(long jniPtr, boolean needCallback);

    public void start(String jsPath) {
        // Starting is allowed only from waiting. The environment is rebuilt so later option
        // changes reach the native start.
        if (this.gameState == 1) {
            nativeStart(nativePtr, jsPath, _genEnvStringArray());
        } else if (this.gameState == 2) {
            String log = "GameSystem has been started";
            CocosRuntimeLogJNI.Log(4, TAG, log);
            Log.w(TAG, log);
        } else {
            String log = "start failed, state(" + this.gameState + ") should be GAME_STATE_WAITING";
            CocosRuntimeLogJNI.Log(4, TAG, log);
            Log.w(TAG, log);
        }
    }

    private native boolean nativeStart(long jniPtr, String jsEntryPath, String[] args);

    public void stop(String reason) {
        // Stopping is allowed from running or playing, and state 1 is taken as already stopped.
        if (this.gameState == 3 || this.gameState == 2) {
            this.nativeStop(this.nativePtr, reason);
        } else if (this.gameState == 1) {
            String log = "GameSystem has been stopped";
            CocosRuntimeLogJNI.Log(4, TAG, log);
            Log.w(TAG, log);
        } else {
            String log = "stop failed, state should be GAME_STATE_PLAYING or GAME_STATE_RUNNING";
            CocosRuntimeLogJNI.Log(4, TAG, log);
            Log.w(TAG, log);
        }
    }

    private native boolean nativeStop(long jniPtr, String reason);

    private static native void NativeInit(ClassLoader classLoader);

    static native void nativeDestruct(final long jniPtr);

}
