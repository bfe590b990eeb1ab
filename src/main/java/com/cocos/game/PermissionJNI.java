/*
 * Handles native permission queries. _onJniAuthorize posts a PermissionQueryTask to the main
 * looper, which asks the registered queryListener. The answer comes back through handle into
 * reportAuthorize, which builds the granted, denied and error JSON for native code. A
 * PermissionStateListener ties the native side's lifetime to game state.
 */
package com.cocos.game;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 鉴权module原生实现类
 */
public final class PermissionJNI extends ModuleQueryPermissionJNI {
    public final GameSystemJNI system;

    public final PermissionCompleteHandle handle = new PermissionCompleteHandle(this);

    public CocosGameHandleV2.GameQueryPermissionListener queryListener;

    public PermissionJNI(GameSystemJNI system) {
        this.system = system;
        this.system.addGameStateChangeListener(new PermissionStateListener(this));
    }

    @Override
    public final void _onJniAuthorize(String permissions, String extInfo) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new PermissionQueryTask(this, permissions, extInfo));
    }

    /**
     * Null or empty lists become empty arrays. If either string is not valid JSON array text, the
     * failure is logged and nothing reaches native code for that query. Example: granted
     * "[\"scope.camera\"]" with denied null gives one granted entry and an empty denied list.
     */
    public final void reportAuthorize(String permission, String denied, String errMsg) {

        JSONObject jsObj = new JSONObject();
        try {
            if (TextUtils.isEmpty(permission)) {
                permission = "[]";
            }
            jsObj.put("granted", new JSONArray(permission));

            if (TextUtils.isEmpty(denied)) {
                denied = "[]";
            }
            jsObj.put("denied", new JSONArray(denied));
            jsObj.put("error", errMsg);
        } catch (JSONException e) {
            String message = "json parse error";
            CocosRuntimeLogJNI.Log(5, "rt_permission_java", message);
            Log.e("rt_permission_java", message);
            e.printStackTrace();
            return;
        }
        nativeOnAuthorize(system.getJNIPtr(), jsObj.toString());
    }
}
