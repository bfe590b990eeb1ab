/*
 * Turns the engine's installed-package list into GameItem entries on MainActivity, then reapplies
 * the current search filter. Each bundle supplies a game id, a version and an extra string that
 * becomes the title. Entries are appended to activity.allGames without clearing it first, so every
 * call adds to what the list already holds.
 */
package game.bridge;

import android.os.Bundle;
import android.util.Log;

import com.cocos.game.CocosGamePackageManager;

import global.sud.hellopink.MainActivity;

import app.ui.GameInfo;
import app.ui.GameItem;

import java.util.HashMap;

public class PackageListListener implements CocosGamePackageManager.PackageListListener {
    public final media.picker.DownloadCallback listHost;

    public PackageListListener(media.picker.DownloadCallback listHost) {
        this.listHost = listHost;
    }

    @Override
    public void onListFailure(Throwable error) {
        // A list failure is neither shown to the user nor logged.
        listHost.getClass();
    }

    @Override
    public void onListSuccess(Bundle[] bundles) {
        MainActivity activity = (MainActivity) listHost.owner;

        HashMap hashMap = new HashMap();
        boolean defaultGame = false;
        for (Bundle bundle : bundles) {
            String gameId = bundle.getString("rt_package_game_id");
            String version = bundle.getString("rt_package_version");
            String gameName = bundle.getString("rt_package_extra");
            hashMap.put(gameId, version);
            if (defaultGame == false) {
                // gameId must be non-null, because equals is called on it outside the try block,
                // and an exception here stops the rest of the list.
                if (gameId.equals("tech.sud.default.games.flappybird")) {
                    defaultGame = true;
                }
            }
            // Only failures while building or adding an item are caught; such an item is logged
            // and skipped, and the loop continues.
            try {
                GameItem item = new GameItem();
                GameInfo info = new GameInfo();
                info.packageName = gameId;
                info.version = version;
                info.title = gameName;
                item.item = info;
                activity.allGames.add(item);
            } catch (Exception e) {
                Log.e("global.sud.hellopink.MainActivity", e.toString());
            }
        }
        // Filtering runs once, after all bundles are added, using the text currently in the search
        // box.
        MainActivity.filterGames(activity, activity.etSearch.getText().toString());
    }

}
