/*
 * Mutable holder that carries an install's ConfigManager result from installPackage to
 * startDownload.
 */
package sud.packagemanager;

import settings.ConfigManager;

/**
 * 包安装结果的载体，由 startDownload 读取。
 */
public final class DownloadResult {
    public ConfigManager resultModel;
}
