/*
 * Start and cancel contract shared by the game-package and plugin installers.
 */
package app.ui;

import android.os.Bundle;

public interface InstallCallback {
    // 开始安装（按需传入参数，如要安装游戏/插件的信息）
    void start(GameInfo params, Bundle rt_package_extras);
    // 取消安装（停止下载/安装）
    void cancel();
}
