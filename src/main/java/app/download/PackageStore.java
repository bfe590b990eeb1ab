/*
 * Keeps one JSON record per game id, plus a ';'-joined list of the ids, both in one private
 * preferences file. Both methods are synchronized, so a save and a remove never interleave their
 * read-modify-write of the list.
 */
package app.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import game.GamePackage;

/**
 * The SDK package manager's record of cached packages: each package as JSON under its game id,
 * and the ";"-separated list of those ids.
 */
public final class PackageStore {
    public static final String KEY_ID_LIST = "sudrt_package_game_id_list";
    public final SharedPreferences prefs;

    public PackageStore(Context context) {
        this.prefs = context.getSharedPreferences("SudGamePackageManager.sp", Context.MODE_PRIVATE);
    }

    public synchronized void savePackageInfo(GamePackage info) {
        String id = String.valueOf(info.mgId);
        JSONObject json = new JSONObject();
        try {
            json.put("mgId", info.mgId);
            json.put("version", info.version);
            json.put("url", info.url);
            json.put("fNameMd5", info.fileNameMd5);
            json.put("fTotalSize", info.totalSize);
            json.put("lastUseTimestamp", info.lastUseTimestamp);
            json.put("engine", info.engine);
        } catch (JSONException e) {
            // A JSON error drops the save, and neither the record nor the list is touched.
            return;
        }
        // Looks for the id in the list; an empty list splits into one empty entry, which matches
        // no id. Example: the list 12;34 with id 56 becomes 12;34;56, while id 34 leaves the list
        // unchanged.
        String ids = prefs.getString(KEY_ID_LIST, "");
        boolean listed = false;
        for (String listedId : ids.split(";")) {
            listed |= listedId.equals(id);
        }
        if (!listed) {
            ids = TextUtils.isEmpty(ids) ? id : ids + ";" + id;
        }
        prefs.edit().putString(id, json.toString()).putString(KEY_ID_LIST, ids).apply();
    }

    public synchronized void removePackageInfo(String id) {
        StringBuilder ids = new StringBuilder();
        for (String listedId : prefs.getString(KEY_ID_LIST, "").split(";")) {
            // Rebuilds the list without the id and without empty entries. Example: 12;34;56 minus
            // 34 gives 12;56, and an id that is not listed leaves the ids unchanged.
            if (!listedId.isEmpty() && !listedId.equals(id)) {
                ids.append(ids.length() == 0 ? "" : ";").append(listedId);
            }
        }
        prefs.edit().remove(id).putString(KEY_ID_LIST, ids.toString()).apply();
    }
}
