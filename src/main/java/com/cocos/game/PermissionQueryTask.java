/*
 * Runs one permission query on the main thread. It reads the first entry of the JSON array from
 * native code and maps short names to scope names. It then hands the result to the registered
 * query listener, together with the shared completion handle and the extra info.
 */
package com.cocos.game;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

public final class PermissionQueryTask implements Runnable {
    public final PermissionJNI module;

    public final String permissions;

    public final String extraInfo;

    public PermissionQueryTask(PermissionJNI module, String permissions, String extraInfo) {
        this.module = module;
        this.permissions = permissions;
        this.extraInfo = extraInfo;
    }

    @Override
    public final void run() {
        CocosGameHandleV2.GameQueryPermissionListener listener;
        String permission;

        listener = module.queryListener;
        // With no listener registered, the whole requested list is reported as denied, so native
        // code still gets an answer.
        if (listener == null) {
            module.reportAuthorize(null, permissions, null);
            String message = "not register GameQueryPermissionListener";
            CocosRuntimeLogJNI.Log(5, "rt_permission_java", message);
            Log.e("rt_permission_java", message);
            return;
        }
        String perms = permissions;
        String extInfo = extraInfo;
        try {
            JSONArray permissions = new JSONArray(perms);
            // Only the first entry is queried; an empty array or invalid text throws here and is
            // reported as an error.
            permission = permissions.getString(0);
        } catch (JSONException ex) {
            ex.printStackTrace();
            //这里组成JSONArray的时候，有异常抛出
            module.reportAuthorize(null, null, "invalid permission string");
            return;
        }

        switch (permission) {
            case "userInfo":
                permission = "scope.userInfo";
                break;
            case "writePhotosAlbum":
                permission = "scope.writePhotosAlbum";
                break;
            case "camera":
                permission = "scope.camera";
                break;
            case "record":
                permission = "scope.record";
                break;
            case "location":
                permission = "scope.userLocation";
                break;
            // Names not listed pass through unchanged, e.g. "location" becomes
            // "scope.userLocation" while "scope.camera" stays as is.
            default:
                break;
        }
        listener.onQueryPermission(module.handle, permission,extInfo);
    }
}
