/*
 * Static helpers for a game's scope permissions and file paths. Permissions live in the user
 * manager's per-user game info. Most scopes are int fields, but userInfo sits inside a JSON
 * extra-info string. Code 1 means allowed and 2 denied; getScopePermissions skips 0 and turns
 * other codes into booleans, and setScopePermission writes 1 or 2. resolveGamePath maps rt-temp:/
 * and rt-user:/ paths into the game's temp and data folders.
 */
package app.ui;

import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.media.MediaHelper;

import com.cocos.game.CocosGameUserManager;

import game.bridge.UserManagerHolder;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public abstract class PermissionUtils {
    @NonNull
    public static final MediaHelper threadPool = new MediaHelper(8);

    @Nullable
    public static String resolveGamePath(@NonNull Bundle pkgInfo, @NonNull String path) {
        if (path.startsWith("rt-temp:/")) {
            String contentPath = pkgInfo.getString("rt_user_game_temp_path", "");
            File binary = new File(contentPath, path.replace("rt-temp:/", ""));
            return binary.getAbsolutePath();
        } else if (path.startsWith("rt-user:/")) {
            String contentPath = pkgInfo.getString("rt_user_game_data_path", "");
            File binary = new File(contentPath, path.replace("rt-user:/", ""));
            return binary.getAbsolutePath();
        }
        return null;
    }

    @Nullable
    public static HashMap<String, Object> getScopePermissions(@NonNull String gameId) {
        // Needs the runtime to exist. Returns null when the user manager has no info for this user
        // and game.
        CocosGameUserManager userManager = ((UserManagerHolder) GameEnv.getInstance().runtime.getManager("rt_manager_user")).userManager;
        BaseBundle gameInfo = userManager.getGameInfo(GameEnv.getInstance().getUserId(), gameId);
        if (gameInfo == null) {
            return null;
        }
        HashMap<String, Object> scopePermissions = new HashMap<>();
        // Stays 0, and so is left out of the map, when the extra info is empty or neither JSON key
        // can be read.
        int userInfo = 0;
        String extraInfo = gameInfo.getString("rt_user_game_extra_info");
        if (!TextUtils.isEmpty(extraInfo)) {
            // The scope.userInfo key is tried first, then userInfo. If both fail, the trace is
            // printed and the code keeps 0.
            try {
                JSONObject jsonExtra = new JSONObject(extraInfo);
                userInfo = jsonExtra.getInt("scope.userInfo");
            } catch (Exception unused) {
                try {
                    JSONObject jsonExtra2 = new JSONObject(extraInfo);
                    userInfo = jsonExtra2.getInt("userInfo");
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        // Bundle.getInt gives 0 for absent keys, so scopes that were never stored are left out.
        int camera = gameInfo.getInt("scope.camera");
        int userLocation = gameInfo.getInt("scope.userLocation");
        int record = gameInfo.getInt("scope.record");
        int writePhotosAlbum = gameInfo.getInt("scope.writePhotosAlbum");

        // For example, camera 1 gives scope.camera true, camera 2 gives false, and camera 0 adds
        // no entry.
        if (camera != 0) {
            scopePermissions.put("scope.camera", camera == 1);
        }

        if (userLocation != 0) {
            scopePermissions.put("scope.userLocation", userLocation == 1);
        }
        if (record != 0) {
            scopePermissions.put("scope.record", record == 1);
        }
        if (userInfo != 0) {
            scopePermissions.put("scope.userInfo", userInfo == 1);
        }
        if (writePhotosAlbum != 0) {
            scopePermissions.put("scope.writePhotosAlbum", writePhotosAlbum == 1);
        }
        return scopePermissions;
    }

    public static void setScopePermission(@NonNull String gameId, @NonNull String permission, boolean isAllowed) {
        // A null or empty key is logged and ignored before the manager is touched.
        if (TextUtils.isEmpty(permission)) {
            Log.w("h6.g1", "permission key not found:" + permission);
            return;
        }
        GameEnv environment = GameEnv.getInstance();
        CocosGameUserManager userManager = ((UserManagerHolder) environment.runtime.getManager("rt_manager_user")).userManager;
        Bundle data = new Bundle();
        // userInfo is merged into the existing extra-info JSON so its other keys are kept; every
        // other scope is written as an int field.
        if ("scope.userInfo".equals(permission)) {
            BaseBundle gameInfo = userManager.getGameInfo(environment.getUserId(), gameId);
            String s = gameInfo != null ? gameInfo.getString("rt_user_game_extra_info") : "";
            try {
                JSONObject p;
                if (TextUtils.isEmpty(s)) {
                    p = new JSONObject();
                } else {
                    p = new JSONObject(s);
                }
                // 1 means allowed and 2 denied, the codes getScopePermissions reads back.
                p.put("scope.userInfo", isAllowed ? 1 : 2);
                data.putString("rt_user_game_extra_info", p.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            data.putInt(permission, isAllowed ? 1 : 2);
        }
        userManager.setGameInfo(environment.getUserId(), gameId, data);
    }
}
