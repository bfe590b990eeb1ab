/*
 * Declares the handle through which a host app drives one game: lifecycle calls, start options set
 * by key, script execution, and access to its view, audio session and media players. Events from
 * the game reach the host through listeners registered by the set*Listener methods. Several of
 * those listeners receive a handle object, and the host answers the game's query by calling
 * success, failure, complete or continueQuerySystemPermission on it.
 */
package com.cocos.game;

import android.os.Bundle;
import android.view.View;

public interface CocosGameHandleV2 {
  /**
   * 设置游戏视图类型，可选值为 GAME_VIEW_TYPE_SURFACE_VIEW 或 GAME_VIEW_TYPE_TEXTURE_VIEW
   */
  String KEY_GAME_VIEW_TYPE = "rt_game_view_type";
  /**
   * View 类型：使用 SurfaceView 进行绘制
   */
  int GAME_VIEW_TYPE_SURFACE_VIEW = 0x0001;
  /**
   * View 类型：使用 TextureView 进行绘制
   */
  int GAME_VIEW_TYPE_TEXTURE_VIEW = 0x0002;

  String KEY_GAME_DEBUG_OPTION_ENABLE_V_CONSOLE = "rt_game_debug_option_enable_v_console";

  String KEY_GAME_DEBUG_OPTION_ENABLE_FPS = "rt_game_debug_option_enable_fps";

  String KEY_GAME_DEBUG_OPTION_ENABLE_DEBUGGER = "rt_game_debug_option_enable_debugger";

  String KEY_GAME_DEBUG_OPTION_ENABLE_DEBUGGER_PORT = "rt_game_debug_option_enable_debugger_port";

  String KEY_GAME_DEBUG_OPTION_ENABLE_DEBUGGER_WAITING = "rt_game_debug_option_enable_debugger_waiting";

  String KEY_GAME_HTTP_CACHE_PATH = "rt_game_http_cache_path";

  String KEY_GAME_HTTP_CACHE_LIMIT_STORAGE = "rt_game_http_cache_limit_storage";

  String KEY_GAME_USER_ID = "rt_game_user_id";

  /**
   * 是否强制 WebGL 上下文使用 Alpha
   */
  String KEY_GAME_START_OPTIONS_WEBGL_CONTEXT_FORCE_ALPHA = "rt_game_start_opt_webgl_context_force_alpha";
  /**
   * 设置渲染线程模式
   */
  String KEY_GAME_START_OPTIONS_RENDER_THREAD_MODE = "rt_game_start_opt_render_thread_mode";
  /**
   * Deprecated key kept beside KEY_GAME_START_OPTIONS_RENDER_THREAD_MODE; its string differs, so
   * the two are separate keys, not aliases.
   */
  @Deprecated
  String KEY_GAME_START_OPTIONS_WEBGL_RENDER_THREAD_MODE = "rt_game_start_opt_webgl_render_thread_mode";
  /**
   * 设置 JSC 脚本使用的密钥
   */
  String KEY_GAME_START_OPTIONS_JSC_SECRET_KEY = "rt_game_start_opt_jsc_secret_key";
  /**
   * 设置启动参数 launchOptions
   */
  String KEY_GAME_START_OPTIONS_LAUNCH_OPTIONS = "rt_game_start_opt_launch_options";
  /**
   * 设置自定义 JavaScript 入口
   */
  String KEY_GAME_START_OPTIONS_CUSTOM_JS_ENTRY = "rt_game_start_opt_custom_js_entry";
  /**
   * 是否使用 V8 代码缓存
   */
  String KEY_GAME_START_OPTIONS_ENABLE_V8_CACHED_CODE = "rt_game_start_opt_use_v8_cached_code";
  /**
   * 是否开启第三方脚本支持
   */
  String KEY_GAME_START_OPTIONS_ENABLE_THIRD_SCRIPT = "rt_runtime_enable_third_script";
  /**
   * 设置像素比
   */
  String KEY_GAME_START_OPTIONS_PIXEL_RATIO = "rt_game_start_opt_pixel_ratio";
  /**
   * 设置游戏版本号
   */
  String KEY_GAME_START_OPTIONS_GAME_VERSION = "rt_game_start_opt_game_version";
  /**
   * 是否打印启动耗时的日志
   */
  String KEY_GAME_START_OPTIONS_ENABLE_TIMING_LOG = "rt_runtime_enable_timing_log";
  /**
   * 设置公司 ID
   */
  String KEY_GAME_START_OPTIONS_COMPANY_ID = "rt_game_start_opt_company_id";
  /**
   * 设置公司名称
   */
  String KEY_GAME_START_OPTIONS_COMPANY_NAME = "rt_game_start_opt_company_name";
  /**
   * 设置统计服务 ID
   */
  String KEY_GAME_START_OPTIONS_STATISTICS_SERVICE_ID = "rt_game_start_opt_statistics_service_id";
  /**
   * 限制游戏应用下载内容大小
   */
  String KEY_GAME_START_OPTIONS_LIMIT_DOWNLOAD_CONTENT_SIZE = "rt_game_start_opt_limit_download_content_size";
  /**
   * 限制 LocalStorage 使用大小
   */
  String KEY_GAME_START_OPTIONS_LIMIT_LOCAL_STORAGE = "rt_game_start_opt_limit_local_storage";
  /**
   * 限制用户目录大小
   */
  String KEY_GAME_START_OPTIONS_LIMIT_USER_STORAGE = "rt_game_start_opt_limit_user_storage";
  /**
   * 应用自定义搜索路径
   */
  String KEY_GAME_START_OPTIONS_CUSTOM_SEARCH_PATH = "rt_game_start_opt_custom_search_path";
  String KEY_GAME_START_OPTIONS_DISABLE_DEFAULT_JS_ENTRY = "rt_game_start_opt_disable_default_js_entry";
  /**
   * These four network timeout keys lack the rt_game_start_opt_ prefix that most start option keys
   * carry, so code must not filter options by that prefix.
   */
  String KEY_GAME_START_OPTIONS_NETWORK_TIMEOUT_DOWNLOAD = "rt_game_network_timeout_download";
  String KEY_GAME_START_OPTIONS_NETWORK_TIMEOUT_UPLOAD = "rt_game_network_timeout_upload";
  String KEY_GAME_START_OPTIONS_NETWORK_TIMEOUT_WEB_SOCKET = "rt_game_network_timeout_web_socket";
  String KEY_GAME_START_OPTIONS_NETWORK_TIMEOUT_XML_HTTP_REQUEST = "rt_game_network_timeout_xml_http_request";
  String KEY_GAME_PRELOAD_COMPATIBLE_JS_ON_CREATE = "rt_game_preload_compatible_js_on_create";

  int RENDER_THREAD_MODE_AUTO = 0;
  int RENDER_THREAD_MODE_GAME_THREAD = 1;
  int RENDER_THREAD_MODE_STANDALONE = 2;
  int RENDER_THREAD_MODE_UI_THREAD = 3;
  /**
   * The deprecated WEBGL_RENDER_THREAD_MODE_* values repeat 0 to 3 in the same order as
   * RENDER_THREAD_MODE_*, so either set yields identical ints.
   */
  @Deprecated
  int WEBGL_RENDER_THREAD_MODE_AUTO = 0;
  @Deprecated
  int WEBGL_RENDER_THREAD_MODE_GAME_THREAD = 1;
  @Deprecated
  int WEBGL_RENDER_THREAD_MODE_STANDALONE = 2;
  @Deprecated
  int WEBGL_RENDER_THREAD_MODE_UI_THREAD = 3;
  int GAME_STATE_UNAVAILABLE = 0;
  int GAME_STATE_WAITING = 1;
  int GAME_STATE_RUNNING = 2;
  int GAME_STATE_PLAYING = 3;
  /**
   * Auth statuses are 1 and 2, with 0 left unnamed; CocosGameUserManager uses the same two numbers
   * for its granted and denied constants.
   */
  int PERMISSION_AUTH_STATUS_GRANTED = 1;
  int PERMISSION_AUTH_STATUS_DENIED = 2;

  void play();

  void pause();

  /**
   * The outcome comes back through the listener: onSuccess receives the script with a Bundle,
   * onFailure a Throwable.
   */
  void runScript(String script, GameRunScriptListener listener);

  /**
   * Sets one option per call, with its value carried in the Bundle, and returns a boolean.
   */
  boolean setGameStartOptions(String option, Bundle variant);

  void create();

  void start(String entry);

  void stop(String entry);

  void destroy();

  CocosGameAudioSession getGameAudioSession();

  int getGameState();

  View getGameView();

  CocosGameMediaPlayerHandle getMediaPlayerHandle(long data);

  void setGameFatalErrorListener(GameFatalErrorListener listener);

  void setGameStateListener(GameStateChangeListener listener);

  void setCustomCommandListener(CustomCommandListener listener);

  void setGameDrawFrameListener(GameDrawFrameListener listener);

  void setGameLoadSubpackageListener(GameLoadSubpackageListener listener);

  void setGameQueryExitListener(GameQueryExitListener listener);

  void setGameQueryPermissionListener(GameQueryPermissionListener listener);

  void setGameQueryClipboardListener(GameQueryClipboardListener listener);

  void setGameQuerySystemPermissionListener(GameQuerySystemPermissionListener listener);

  void setGameScreenStateChangeListener(GameScreenStateChangeListener listener);

  /**
   * onMediaPlayerCreated passes a long instance ID, the same type
   * CocosGameMediaPlayerHandle.getInstanceID returns.
   */
  void setMediaPlayerCreatedListener(MediaPlayerCreatedListener listener);

  interface MediaPlayerCreatedListener {
    void onMediaPlayerCreated(long instanceId);
  }

  /**
   * Both calls pass a GameQueryClipboardHandle, and the host ends the query through it, with
   * success carrying the clipboard text, or with failure.
   */
  interface GameQueryClipboardListener {
    void onGetClipboardData(GameQueryClipboardHandle handleImpl, String hint);

    void onSetClipboardData(GameQueryClipboardHandle handleImpl, String hint);
  }

  interface GameQueryClipboardHandle {
    void success(String clipboardString);

    void failure();
  }

  /**
   * Receives the permission name, two reason texts, a request code and a request flag; the host
   * resumes through continueQuerySystemPermission on the handle.
   */
  interface GameQuerySystemPermissionListener {
    void beforeQuerySystemPermission(GameQuerySystemPermissionHandle handle, String permissionName, String localReason, String systemExplainReason, int requestCode, boolean request);
  }

  interface GameQuerySystemPermissionHandle {
    void continueQuerySystemPermission(String reason);
  }

  interface GameQueryPermissionListener {
    void onQueryPermission(GameQueryPermissionHandle handleImpl, String type, String reason);
  }

  /**
   * complete takes the permission type back with the grant decision, so one handle interface can
   * answer any type.
   */
  interface GameQueryPermissionHandle {
    void complete(String type, boolean auth);
  }

  interface GameQueryExitListener {
    void onQueryExit(String withHint, String acceptText);
  }

  /**
   * These queries return a boolean instead of taking a handle, so the host must decide before the
   * call returns.
   */
  interface GameScreenStateChangeListener {
    boolean queryChangeScreenBrightness(float value, Bundle extra);

    boolean queryChangeScreenKeepOn(boolean keepScreenOn, Bundle extra);
  }

  interface GameLoadSubpackageListener {
    void onLoadSubpackage(GameLoadSubpackageHandle handleImpl, String bundlePath);
  }

  /**
   * The host reports subpackage loading through this handle: progress as two longs, and success,
   * or failure with a hint.
   */
  interface GameLoadSubpackageHandle {
    void success();

    void failure(String hint);

    void progress(long easyProgress, long totalProgress);
  }

  interface GameDrawFrameListener {
    void onDrawFrame(long nanoTime);
  }

  interface GameRunScriptListener {
    void onSuccess(String script, Bundle variant);

    void onFailure(Throwable throwable);
  }

  interface GameFatalErrorListener {
    void onError(String information);
  }

  /**
   * onFailure receives the current and previous states plus the error, while the other two
   * callbacks receive the old and new states.
   */
  interface GameStateChangeListener {
    void preStateChange(int oldState, int newState);

    void onStateChanged(int oldState, int newState);

    void onFailure(int currentState, int preState, Throwable throwable);
  }

  interface CustomCommandListener {
    /**
     * Both variants receive a CustomCommandHandle and the command Bundle, and results go back
     * through the handle, not a return value.
     */
    void onCallCustomCommand(CustomCommandHandle handle, Bundle customCommand);

    void onCallCustomCommandSync(CustomCommandHandle handle, Bundle customCommand);
  }

  interface CustomCommandHandle {
    /**
     * pushResult(null) would not compile, because a null literal matches the String and array
     * overloads and none is most specific; this method covers that case.
     */
    void pushResultNull();

    void pushResult(byte[] byteArray);

    void pushResult(short[] shortArray);

    void pushResult(boolean[] booleanArray);

    void pushResult(int[] intArray);

    /**
     * There is no int overload, so an int argument widens to this long version, which Java picks
     * over pushResult(double) as more specific; pushResult(5) calls pushResult(long).
     */
    void pushResult(long longValue);

    void pushResult(float[] floatArray);

    void pushResult(double[] doubleArray);

    void pushResult(String returnString);

    void pushResult(String[] stringArray);

    void pushResult(boolean booleanValue);

    /**
     * A float argument widens to this double overload, since there is no float overload.
     */
    void pushResult(double doubleValue);

    void success();

    void failure(String hint);
  }
}
