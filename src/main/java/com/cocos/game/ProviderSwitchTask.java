package com.cocos.game;

import android.util.Log;

/**
 * Provider 切换任务：停止当前 provider 的定位更新，改用 "network" provider
 */
public final class ProviderSwitchTask implements Runnable {
    public final SystemPermissionJNI owner;
    public final String providerName;

    public ProviderSwitchTask(SystemPermissionJNI s, String n) {
        this.owner = s;
        this.providerName = n;
    }

    @Override
    public final void run() {
        // 1. 停止当前 provider
        owner.locationManager.removeUpdates(owner.locationListener);

        // 2. 启动备用 provider
        String msg = "Best Provider(" + providerName + ") is switched to Alternate Provider(" + owner.alternativeProvider + ")";
        CocosRuntimeLogJNI.Log(4, "rt_location_java", msg);
        Log.w("rt_location_java", msg);

        // Always switches to "network", whatever alternativeProvider says, with no time or distance
        // limits.
        owner.locationManager.requestLocationUpdates(
                "network",
                0L,
                0.0f,
                owner.locationListener
        );
    }
}
