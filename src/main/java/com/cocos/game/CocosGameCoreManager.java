/*
 * Declares how runtime cores are listed, downloaded, installed and removed, plus a lookup by
 * version string. The long-running operations return void and report through their own listener
 * interface, and each failure callback carries a Throwable. cancelCoreRequest takes no listener.
 * The string constants are key names for the Bundle arguments and results.
 */
package com.cocos.game;

import android.os.Bundle;

public interface CocosGameCoreManager {

  String KEY_CORE_VERSION_DESC = "rt_core_version_desc";

  String KEY_CORE_VERSION = "rt_core_version";

  String KEY_CORE_HASH = "rt_core_hash";
  String KEY_CORE_URL = "rt_core_url";
  String KEY_CORE_PATH = "rt_core_path";

  /**
   * 是否删除该安装包
   */
  String KEY_CORE_DELETE_INSTALLATION_PACKAGE = "rt_core_delete_installation_package";

  /**
   * 是否重新安装内核
   */
  String KEY_CORE_REINSTALL = "rt_core_reinstall";

  /**
   * Results arrive only through the listener, as an array of Bundles with core information.
   */
  void listCore(CoreListListener listener);

  void downloadCore(Bundle variant, CoreDownloadListener listener);

  void installCore(Bundle variant, CoreInstallListener listener);

  /**
   * Removal is keyed by the version string alone, while download and install take a whole Bundle.
   */
  void removeCore(String coreVersion, CoreRemoveListener listener);

  void cancelCoreRequest();

  /**
   * A synchronous lookup that takes the same version string removeCore takes.
   */
  Bundle getCoreInfo(String coreVersion);

  interface CoreListListener {
    /**
     * @param coreVariants 内核信息
     */
    void onListSuccess(Bundle[] coreVariants);

    void onListFailure(Throwable throwable);
  }

  interface CoreDownloadListener {
    /**
     * 下载开始
     */
    void onDownloadStart();

    /**
     * 下载重试
     *
     * @param retry 第几次重试
     */
    void onDownloadRetry(int retry);

    /**
     * 下载成功
     *
     * @param downloadPath 下载缓存文件路径
     */
    void onDownloadSuccess(String downloadPath);

    /**
     * 下载失败
     */
    void onDownloadFailure(Throwable throwable);

    /**
     * 下载进度
     *
     * @param totalSize    本次更新下载的总包大小
     * @param downloadSize 已下载的内容大小
     */
    void onDownloadProgress(long totalSize, long downloadSize);
  }

  /**
   * Install progress is a single float, while download progress comes as a total size and a
   * downloaded size in longs.
   */
  interface CoreInstallListener {
    /**
     * 更新任务开始
     */
    void onInstallStart();

    /**
     * 更新安装成功
     */
    void onInstallSuccess();

    /**
     * 更新安装失败
     */
    void onInstallFailure(Throwable throwable);

    /**
     * 更新安装进度
     *
     * @param progress 更新安装包进度
     */
    void onInstallProgress(float progress);
  }

  interface CoreRemoveListener {
    void onRemoveSuccess();

    void onRemoveFailure(Throwable throwable);
  }
}
