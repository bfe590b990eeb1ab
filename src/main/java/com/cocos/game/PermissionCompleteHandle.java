/*
 * Turns a single permission answer into the JSON report that PermissionJNI sends to native code.
 */
package com.cocos.game;

import android.text.TextUtils;

import org.json.JSONArray;

/**
 * 这个类提供了 complete () 函数，用于报告权限是否被授予。
 * 这个类会被传入 queryPermission 回调中使用
 */
public final class PermissionCompleteHandle implements CocosGameHandleV2.GameQueryPermissionHandle {
    public final PermissionJNI module;

    public PermissionCompleteHandle(PermissionJNI module) {
        this.module = module;
    }

    @Override
    public final void complete(String permission, boolean granted) {
        // The permission goes into a one-element JSON array, or an empty one for null or empty
        // input, placed in the granted or denied slot with no error.
        JSONArray permissions = new JSONArray();
        if (!TextUtils.isEmpty(permission)) {
            permissions.put(permission);
        }
        String array = permissions.toString();
        if (granted) {
            this.module.reportAuthorize(array, null, null);
        } else {
            this.module.reportAuthorize(null, array, null);
        }
    }
}
