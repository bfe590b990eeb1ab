/*
 * Starts a network-type query. With no permission listener set, it answers native code at once
 * with "authorization failure". Otherwise it queues a pending entry of 0 and asks the listener to
 * handle READ_PHONE_STATE, passing 1 if the permission is already granted and 2 if not.
 * PhoneStatePermissionHandler later takes that entry and sends the answer.
 */
package com.cocos.game;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

public final class NetworkTypeQueryTask implements Runnable {
    public final NetworkStatusMonitor monitor;


    public NetworkTypeQueryTask(NetworkStatusMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void run() {
        //无授权监听者
        if (null == this.monitor.querySystemPermissionListener) {
            CocosRuntimeLogJNI.Log(Log.WARN, "rt_network_java", "no authorized listening,refer to setGameQuerySystemPermissionListener");
            Log.e("rt_network_java", "no authorized listening,refer to setGameQuerySystemPermissionListener");

            this.monitor.nativeNetworkOnGetType(
                    this.monitor.gameSystem.getJNIPtr(),
                    "authorization failure"
            );

            return;
        }


        NetworkStatusMonitor networkMonitor = this.monitor;

        //增加callback
        networkMonitor.callbackList.add(0);

        boolean granted = ContextCompat.checkSelfPermission(this.monitor.gameSystem.context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;


        this.monitor.querySystemPermissionListener.beforeQuerySystemPermission(this.monitor.receiver, "getNetWorkType", Manifest.permission.READ_PHONE_STATE, this.monitor.gameSystem.appId, granted ? 1 : 2, true);
    }
}
