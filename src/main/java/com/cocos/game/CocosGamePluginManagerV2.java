package com.cocos.game;

import android.os.Bundle;

/**
 * Manages plugin packages, described by Bundles keyed by KEY_PLUGIN_PACKAGE_*.
 */
public interface CocosGamePluginManagerV2 {

  /**
   * 插件包文件路径
   */
  String KEY_PLUGIN_PACKAGE_PATH = "rt_plugin_package_path";
  /**
   * 插件包文件 Hash
   */
  String KEY_PLUGIN_PACKAGE_HASH = "rt_plugin_package_hash";
  /**
   * 插件包下载地址
   */
  String KEY_PLUGIN_PACKAGE_URL = "rt_plugin_package_url";
  /**
   * 是否为解压模式
   */
  String KEY_PLUGIN_PACKAGE_IS_EXTRACT_MODE = "rt_plugin_package_is_extract_mode";

  void listPlugin(PluginListListener listener);

  void downloadPluginPackage(Bundle variant, PluginDownloadListener listener);

  void installPluginPackage(Bundle variant, PluginInstallListener listener);

  void uninstallPluginPackage(Bundle variant, PluginUninstallListener listener);

  /**
   * Cancels outstanding plugin list, download, install or uninstall requests.
   */
  void cancelPluginRequest();

  Bundle getPluginInfo(Bundle variant);

  interface PluginListListener {
    void onListSuccess(Bundle[] plugins);

    void onListFailure(Throwable throwable);
  }

  /**
   * Unlike the core and package listeners, every callback echoes back the Bundle that started the
   * task, so one listener can follow several downloads.
   */
  interface PluginDownloadListener {
    /**
     * 下载开始
     *
     * @param variant 下载任务的配置数据
     */
    void onPluginDownloadStart(Bundle variant);

    /**
     * 下载重试
     *
     * @param variant 下载任务的配置数据
     * @param retry   第几次重试
     */
    void onPluginDownloadRetry(Bundle variant, int retry);

    /**
     * 下载成功
     *
     * @param variant      下载任务的配置数据
     * @param downloadPath 下载缓存文件路径
     */
    void onPluginDownloadSuccess(Bundle variant, String downloadPath);

    /**
     * 下载失败
     *
     * @param variant   下载任务的配置数据
     * @param throwable 异常数据
     */
    void onPluginDownloadFailure(Bundle variant, Throwable throwable);

    /**
     * 下载进度
     *
     * @param variant      下载任务的配置数据
     * @param totalSize    本次更新下载的总包大小
     * @param downloadSize 已下载的内容大小
     */
    void onPluginDownloadProgress(Bundle variant, long totalSize, long downloadSize);
  }

  /**
   * Progress is an int here, while core and package installs report a float.
   */
  interface PluginInstallListener {
    /**
     * 安装开始
     *
     * @param variant 安装包数据
     */
    void onInstallStart(Bundle variant);

    /**
     * 安装进度更新
     *
     * @param variant  安装包数据
     * @param progress 安装进度
     */
    void onInstallProgress(Bundle variant, int progress);

    /**
     * 安装成功
     *
     * @param variant 安装包数据
     */
    void onInstallSuccess(Bundle variant);

    /**
     * 安装失败
     *
     * @param variant  安装包数据
     * @param throwable 异常数据
     */
    void onInstallFailure(Bundle variant, Throwable throwable);
  }

  interface PluginUninstallListener {
    void onUninstallSuccess();

    void onUninstallFailure(Throwable throwable);
  }
}
