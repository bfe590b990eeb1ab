/*
 * Decides engine permission queries for a game from the user's stored per-game info. Four device
 * scopes are stored as integers in that info, while scope.userInfo is read from a JSON string
 * inside it. State 1 grants, 2 denies, and any other value queues the query on the
 * RuntimeCommandHandler with command 2 and a PermissionQueryCallback wrapping the handle. Unknown
 * permissions and games with no stored info are only logged, and their handle is never completed.
 */
package game.bridge;

import android.os.BaseBundle;
import android.text.TextUtils;
import android.util.Log;

import com.cocos.game.CocosGameHandleV2;
import com.cocos.game.CocosGameUserManager;

import org.json.JSONObject;

import app.cocos.bridge.PermissionQueryCallback;
import app.ui.GameEnv;
import handlers.ActivityResultHandler;

public class PermissionListener implements CocosGameHandleV2.GameQueryPermissionListener {
    public final ActivityResultHandler permissionHost;

    public PermissionListener(ActivityResultHandler permissionHost) {
        this.permissionHost = permissionHost;
    }

    @Override
    public void onQueryPermission(CocosGameHandleV2.GameQueryPermissionHandle handle, String permission, String gameId) {
        PermissionQueryCallback permissionQueryCallback = new PermissionQueryCallback(handle);
        // The cast requires permissionHost's target to be a RuntimeCommandHandler, since queued
        // queries are passed to it.
        runtime.RuntimeCommandHandler runtimeCommandHandler = (runtime.RuntimeCommandHandler) permissionHost.target;
        GameEnv gameEnv = GameEnv.getInstance();
        // The cast relies on getManager wrapping this name in UserManagerHolder, as RuntimeProxy
        // does for "rt_manager_user".
        CocosGameUserManager userManager = ((UserManagerHolder) gameEnv.runtime.getManager("rt_manager_user")).userManager;
        BaseBundle gameInfo = userManager.getGameInfo(gameEnv.getUserId(), gameId);
        if (gameInfo != null) {
            switch(permission) {
                case "scope.userLocation":
                case "scope.camera":
                case "scope.record":
                case "scope.writePhotosAlbum":
                    // A missing key reads as -1 and takes the queued path. A stored 1 completes
                    // the query as granted at once, and a stored 2 completes it as denied.
                    int scopeState = gameInfo.getInt(permission, -1);
                    if (scopeState != 1) {
                        if (scopeState != 2) {
                            runtime.RuntimeCommandHandler.enqueue(runtimeCommandHandler, 2, permission, gameId, permissionQueryCallback);
                            return;
                        } else {
                            handle.complete(permission, false);
                            return;
                        }
                    } else {
                        handle.complete(permission, true);
                        return;
                    }
                case "scope.userInfo":
                    int userInfoState = 0;
                    // A missing or empty extra-info string leaves the state at 0, so the query is
                    // queued.
                    String extraInfo = gameInfo.getString("rt_user_game_extra_info");
                    if (!TextUtils.isEmpty(extraInfo)) {
                        try {
                            // The JSON key "scope.userInfo" is tried first and the plain
                            // "userInfo" key second. If both fail, the state stays 0 and the query
                            // is queued.
                            userInfoState = new JSONObject(extraInfo).getInt("scope.userInfo");
                        } catch (Exception ignored) {
                            try {
                                userInfoState = new JSONObject(extraInfo).getInt("userInfo");
                            } catch (Exception e) {
                                Log.e("rt_permission_demo", "onQueryPermission error:" + e);
                            }
                        }
                    }
                    if (userInfoState == 1) {
                        handle.complete(permission, true);
                        return;
                    } else if (userInfoState == 2) {
                        handle.complete(permission, false);
                        return;
                    } else {
                        runtime.RuntimeCommandHandler.enqueue(runtimeCommandHandler, 2, permission, gameId, permissionQueryCallback);
                        return;
                    }
            }
            // Reached only for permissions outside the five listed cases.
            Log.e("rt_permission_demo", "user defined permission, need to implement according to KEY_PERMISSION_USER_INFO");
            return;
        }
        Log.e("rt_permission_demo", "can not find game info to authorize");
    }
}
