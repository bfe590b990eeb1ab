/*
 * Declares how game app packages are listed, downloaded, installed and removed, how a request is
 * cancelled, and how a package's info Bundle and game config are read or written by game ID.
 * Download, install, list and remove return void and report through their listener interfaces,
 * while getPackageInfo, setPackageInfo and getGameConfig answer directly. The string constants
 * name Bundle keys for package attributes such as version, ID, paths, hash, URL, password and
 * extract mode.
 */
package com.cocos.game;

import android.os.Bundle;

public interface CocosGamePackageManager {

  /**
   * 游戏应用包版本号
   */
  String KEY_PACKAGE_VERSION = "rt_package_version";
  /**
   * 游戏应用包 ID
   */
  String KEY_PACKAGE_GAME_ID = "rt_package_game_id";
  /**
   * 游戏应用包路径
   */
  String KEY_PACKAGE_PATH = "rt_package_path";
  /**
   * 游戏应用包文件 Hash
   */
  String KEY_PACKAGE_HASH = "rt_package_hash";
  /**
   * 游戏应用包内容数据路径
   */
  String KEY_PACKAGE_CONTENT_PATH = "rt_package_content_path";
  /**
   * 游戏应用包下载地址
   */
  String KEY_PACKAGE_URL = "rt_package_url";
  /**
   * 游戏应用包密钥
   */
  String KEY_PACKAGE_PASSWORD = "rt_package_password";
  /**
   * 游戏应用包是否为解压模式
   */
  String KEY_PACKAGE_IS_EXTRACT_MODE = "rt_package_is_extract_mode";
  /**
   * 游戏应用包额外属性
   */
  String KEY_PACKAGE_EXTRA = "rt_package_extra";
  /**
   * 游戏应用包合并
   */
  String KEY_PACKAGE_MERGE = "rt_package_merge";
  /**
   * 游戏应用包分包根目录
   */
  String KEY_PACKAGE_SUBPACKAGE_ROOT = "rt_package_subpackage_root";
  /**
   * 游戏应用包详情路径
   */
  String KEY_PACKAGE_DETAIL_PATH = "rt_package_detail_path";
  /**
   * 是否删除游戏应用程序安装包
   */
  String KEY_PACKAGE_DELETE_CPK = "rt_package_delete_cpk";

  /**
   * Results arrive only through the listener, as an array of Bundles with package information.
   */
  void listPackage(PackageListListener listener);

  void downloadPackage(Bundle variant, PackageDownloadListener listener);

  void installPackage(Bundle variant, PackageInstallListener listener);

  /**
   * Removal is keyed by game ID alone, while download and install take a whole Bundle.
   */
  void removePackage(String gameID, PackageRemoveListener listener);

  void cancelPackageRequest();

  Bundle getPackageInfo(String gameID);

  /**
   * Returns a boolean instead of using a listener, so the outcome is known when the call returns.
   */
  boolean setPackageInfo(String gameID, Bundle info);

  /**
   * Returns a typed config object for the game ID instead of a Bundle.
   */
  CocosGameConfigV2 getGameConfig(String gameID);

  interface PackageListListener {
    /**
     * @param gamePackages 游戏应用程序包信息
     */
    void onListSuccess(Bundle[] gamePackages);

    void onListFailure(Throwable throwable);
  }

  interface PackageDownloadListener {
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
  interface PackageInstallListener {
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

  interface PackageRemoveListener {
    void onRemoveSuccess();

    void onRemoveFailure(Throwable throwable);
  }
}
