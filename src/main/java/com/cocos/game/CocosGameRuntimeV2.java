/*
 * Declares the runtime entry point. loadCore yields a CocosGameCoreHandle through its listener,
 * and createGameHandle takes that core handle with a Context and a Bundle and delivers a
 * CocosGameHandleV2 through its own listener. getManager returns an Object selected by a string
 * key, which the caller must cast before use. The runtime also cleans up expired temporary files,
 * cancels that cleanup, and passes runtime log lines to one listener.
 */
package com.cocos.game;

import android.content.Context;
import android.os.Bundle;

/**
 * 游戏引擎运行时
 */
public interface CocosGameRuntimeV2 {

  /**
   * 用户数据目录
   */
  String KEY_RUNTIME_STORAGE_PATH_USER = "rt_runtime_storage_path_user";

  /**
   * 缓存目录
   */
  String KEY_RUNTIME_STORAGE_PATH_CACHE = "rt_runtime_storage_path_cache";

  /**
   * 应用目录
   */
  String KEY_RUNTIME_STORAGE_PATH_APP = "rt_runtime_storage_path_app";

  /**
   * 内核数据目录
   */
  String KEY_RUNTIME_STORAGE_PATH_CORE = "rt_runtime_storage_path_core";

  /**
   * 插件数据目录
   */
  String KEY_RUNTIME_STORAGE_PATH_PLUGIN = "rt_runtime_storage_path_plugin";

  /**
   * 内核共享库路径
   */
  String KEY_CORE_SHARED_LIBRARY_PATH = "rt_core_shared_library_path";
  /**
   * 内核根目录路径
   */
  String KEY_CORE_ROOT_PATH = "rt_core_root_path";
  /**
   * 内核资源包路径
   */
  String KEY_CORE_ASSETS_PATH = "rt_core_assets_path";
  /**
   * 内核密钥
   */
  String KEY_CORE_SECRET_KEY = "rt_core_secret_key";
  /**
   * 内核 Hash
   */
  String KEY_CORE_HASH = "rt_core_hash";

  /**
   * 游戏应用包管理器
   */
  String KEY_MANAGER_GAME_PACKAGE = "rt_manager_game_package";
  /**
   * Like KEY_MANAGER_GAME_PACKAGE, these keys share the rt_manager_ prefix, and getManager takes a
   * string key with a Bundle.
   */
  String KEY_MANAGER_CORE = "rt_manager_core";
  String KEY_MANAGER_PLUGIN = "rt_manager_plugin";
  String KEY_MANAGER_USER = "rt_manager_user";


  /**
   * 获取运行时使用的游戏应用包配置文件路径。
   */
  String KEY_RUNTIME_GAME_PACKAGE_GAME_CONFIG_PATH = "rt_runtime_game_package_game_config_path";
  /**
   * 获取运行时使用的游戏应用包主分包路径。
   */
  String KEY_RUNTIME_GAME_PACKAGE_JS_ENTRY_PATH = "rt_runtime_game_package_js_enter_path";
  /**
   * 获取运行时使用的游戏应用分包入口 JavaScript 路径。
   */
  String KEY_RUNTIME_GAME_SUB_PACKAGE_JS_ENTRY_PATH = "rt_runtime_game_sub_package_js_enter_path";

  String getRuntimeVersion();

  String getRuntimeDesc();

  /**
   * 加载内核
   *
   * @param variant  内核加载参数
   * @param listener 内核初始化监听器
   */
  void loadCore(Bundle variant, CoreLoadListener listener);

  /**
   * 创建游戏句柄
   *
   * @param context  游戏句柄绑定的上下文
   * @param variant  游戏句柄参数
   * @param coreHandle 内核句柄
   * @param listener 游戏句柄创建监听器
   */
  void createGameHandle(Context context, Bundle variant, CocosGameCoreHandle coreHandle, GameHandleCreateListener listener);

  /**
   * The result is an untyped Object, so the caller must cast it to the right interface.
   */
  Object getManager(String key, Bundle data);

  /**
   * Returned by setRuntimeLogListener; NO_LOOPER is the only value other than OK.
   */
  enum RuntimeLogResult {
    OK,
    NO_LOOPER,
  }

  /**
   * The six levels are declared from least to most severe, so ordinal order ranks them.
   */
  enum RuntimeLogLevel {
    LEVEL_VERBOSE,
    LEVEL_DEBUG,
    LEVEL_INFO,
    LEVEL_WARN,
    LEVEL_ERROR,
    LEVEL_FATAL,
  }

  /**
   * CocosGameV2.createRuntime reports through this listener: onSuccess with the new runtime,
   * onFailure with an Exception caught during creation.
   */
  interface RuntimeCreateListener {
    void onSuccess(CocosGameRuntimeV2 runtime);

    void onFailure(Throwable throwable);
  }

  interface CoreLoadListener {
    void onSuccess(CocosGameCoreHandle handle);

    void onFailure(Throwable throwable);
  }

  interface GameHandleCreateListener {
    void onSuccess(CocosGameHandleV2 handle);

    void onFailure(Throwable throwable);
  }

  /**
   * Reports through the listener; onRemove receives a single path with a Throwable, separate from
   * the overall onSuccess or onFailure.
   */
  void cleanUpExpiredTemporaryFiles(int expiredTime, CleanUpExpiredTemporaryFilesListener listener);

  void cancelCleanUp();

  interface CleanUpExpiredTemporaryFilesListener {
    void onCleanUpStart();

    void onSuccess();

    void onFailure(Throwable throwable);

    void onRemove(String path, Throwable throwable);
  }

  RuntimeLogResult setRuntimeLogListener(RuntimeLogListener listener);

  interface RuntimeLogListener {
    /**
     * Each log line carries a long tag, a level, a location string and the message.
     */
    void onLog(long tag, RuntimeLogLevel level, String location, String logMessage);
  }
}
