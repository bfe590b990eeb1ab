/*
 * Finishes a pending network-type query once the READ_PHONE_STATE decision is known. It takes the
 * oldest queued entry, checks the permission again, and sends native code either the network type
 * from the monitor's JSON or "authorization failure". Any other permission, an empty queue or an
 * entry other than 0 ends the call without answering native code.
 */
package com.cocos.game;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

public final class PhoneStatePermissionHandler implements CocosGameHandleV2.GameQuerySystemPermissionHandle {
    public final NetworkStatusMonitor monitor;

    public PhoneStatePermissionHandler(NetworkStatusMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void continueQuerySystemPermission(String permission) {
        if (permission.equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
            if (this.monitor.callbackList.size() <= 0) {
                return;
            }


            // Removes by index, so the oldest entry is used up even when it is not 0 and no answer
            // follows.
            int id = this.monitor.callbackList.remove(0);

            if (id != 0) {
                return;
            }


            // The permission is read again here because it may have changed since the query was
            // queued.
            boolean granted = ContextCompat.checkSelfPermission(this.monitor.gameSystem.context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;

            //权限获得
            if (granted) {
                String networkType;
                try {
                    JSONObject networkInfoJSON = new JSONObject();
                    this.monitor.fillNetworkInfo(networkInfoJSON);

                    networkType = networkInfoJSON.getString("networkType");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing or unreadable networkType field falls back to "none", so native
                    // code still gets an answer.
                    networkType = "none";
                }


                this.monitor.nativeNetworkOnGetType(
                        this.monitor.gameSystem.getJNIPtr(),
                        networkType
                );
            } else {//授权失败
                this.monitor.nativeNetworkOnGetType(
                        this.monitor.gameSystem.getJNIPtr(),
                        "authorization failure"
                );
            }
        }
    }
}
