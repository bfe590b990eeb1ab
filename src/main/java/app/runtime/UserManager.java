/*
 * Bridges the game runtime's per-user game records and folders to the host's content provider and
 * file system. listGameInfo reads every user and app pair from the provider, fetches each full
 * record again through RuntimeUtils and converts it with toBundle. getGameInfo, setGameInfo and
 * removeGameInfo each work on one row. getGameDataPaths derives folder paths from the two roots
 * given at construction. removeGame passes those paths to a UserRemoveTask on the executor and
 * keeps its Future in pending, so that cancelRemoveGameRequest can cancel every outstanding
 * removal.
 */
package app.runtime;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cocos.game.CocosGameUserManager;
import com.cocos.game.content.AppProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * The runtime's user manager. A user's record for a game (played, last play time, removed, the
 * scope grants, extra info) is a row of AppProvider's "apps" table; a user's files for a game are
 * &lt;user dir&gt;/&lt;user&gt;/&lt;game&gt; and its temp files &lt;cache&gt;/usr/&lt;user&gt;/&lt;game&gt;.
 * Grants are stored under the scope names: 1 granted, 2 denied.
 */
public final class UserManager implements CocosGameUserManager {
    /**
     * Order matters: index i matches the grant fields read in toBundle and assigned in setGameInfo
     * (0 location through 4 camera), so adding a scope means extending both of those arrays as
     * well.
     */
    public static final String[] SCOPES = {"scope.userLocation", "scope.record", "scope.userInfo", "scope.writePhotosAlbum", "scope.camera"};
    public final ExecutorService executor;
    public final File cacheDir;
    public final File userDir;
    /**
     * Bound to the main looper and given to each UserRemoveTask, so the listener's result is
     * delivered on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Raw list of the Futures of submitted removals; it is also handed to each task, and
     * cancelRemoveGameRequest cancels and then empties it.
     */
    public final LinkedList pending = new LinkedList();

    public UserManager(ExecutorService executor, File cacheDir, File userDir) {
        this.executor = executor;
        this.cacheDir = cacheDir;
        this.userDir = userDir;
    }

    public static Uri contentUri() {
        // Built again on each call from AppProvider.authority, so it always uses the authority in
        // force at call time.
        return Uri.parse("content://" + AppProvider.authority + "/apps");
    }

    /**
     * Null numeric fields become 0, so a missing grant reads as 0, which is neither 1 (granted)
     * nor 2 (denied); string fields are put as they are and may be null.
     */
    public static Bundle toBundle(GameRecord record) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_USER_ID, record.mUserId);
        bundle.putString(KEY_USER_GAME_ID, record.mAppId);
        bundle.putInt(KEY_USER_GAME_PLAYED, record.mPlayed != null ? record.mPlayed : 0);
        bundle.putLong(KEY_USER_GAME_LAST_PLAY_TIME, record.mPlayAtTime != null ? record.mPlayAtTime : 0L);
        bundle.putInt(KEY_USER_GAME_REMOVED, record.mRemoved != null ? record.mRemoved : 0);
        Integer[] grants = {record.mAuthLocation, record.mAuthRecord, record.mAuthUserInfo, record.mAuthWritePhotosAlbum, record.mAuthCamera};
        for (int i = 0; i < SCOPES.length; i++) {
            bundle.putInt(SCOPES[i], grants[i] != null ? grants[i] : 0);
        }
        bundle.putString(KEY_USER_GAME_EXTRA_INFO, record.mExtend);
        bundle.putString(KEY_USER_GAME_RESERVE, record.mReserve);
        return bundle;
    }

    @Override
    public final Bundle[] listGameInfo() {
        List<Bundle> list = new ArrayList<>();
        // Only user_id and app_id are read here, and each row's full record is fetched again, so a
        // row that disappears between the two queries is skipped instead of failing.
        Cursor cursor = RuntimeUtils.getAppContext().getContentResolver().query(contentUri(),
                new String[]{"user_id", "app_id"}, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    GameRecord record = RuntimeUtils.queryGameInfo(cursor.getString(0), cursor.getString(1));
                    if (record != null) {
                        list.add(toBundle(record));
                    }
                }
            } finally {
                // The cursor is closed in finally, so it is released even if queryGameInfo or
                // toBundle throws.
                cursor.close();
            }
        }
        // With a null cursor or no rows this returns an empty array, never null.
        return list.toArray(new Bundle[0]);
    }

    @Override
    public final Bundle getGameInfo(String userID, String gameID) {
        GameRecord record = RuntimeUtils.queryGameInfo(userID, gameID);
        // Returns null when no record exists for that user and game.
        return record != null ? toBundle(record) : null;
    }

    /**
     * Writes the given keys only; a record that does not exist yet is added.
     */
    @Override
    public final boolean setGameInfo(String userID, String gameID, Bundle info) {
        // Numeric fields are set only when their key is present and otherwise stay null; this is
        // how an absent key is told apart from a value of 0.
        GameRecord record = new GameRecord();
        record.mUserId = userID;
        record.mAppId = gameID;
        if (info.containsKey(KEY_USER_GAME_PLAYED)) {
            record.mPlayed = info.getInt(KEY_USER_GAME_PLAYED);
        }
        if (info.containsKey(KEY_USER_GAME_LAST_PLAY_TIME)) {
            record.mPlayAtTime = info.getLong(KEY_USER_GAME_LAST_PLAY_TIME);
        }
        if (info.containsKey(KEY_USER_GAME_REMOVED)) {
            record.mRemoved = info.getInt(KEY_USER_GAME_REMOVED);
        }
        Integer[] grants = new Integer[SCOPES.length];
        for (int i = 0; i < SCOPES.length; i++) {
            // For example, a Bundle holding only scope.camera=1 yields grants {null, null, null,
            // null, 1}.
            grants[i] = info.containsKey(SCOPES[i]) ? info.getInt(SCOPES[i]) : null;
        }
        record.mAuthLocation = grants[0];
        record.mAuthRecord = grants[1];
        record.mAuthUserInfo = grants[2];
        record.mAuthWritePhotosAlbum = grants[3];
        record.mAuthCamera = grants[4];
        // The two string fields are assigned either way, so an absent key gives null here.
        record.mExtend = info.getString(KEY_USER_GAME_EXTRA_INFO);
        record.mReserve = info.getString(KEY_USER_GAME_RESERVE);
        // The existence check chooses between update and insert; the insert counts as a success
        // when the provider returns a non-null Uri.
        if (RuntimeUtils.queryGameInfo(userID, gameID) != null) {
            return RuntimeUtils.updateGameInfo(record);
        }
        return RuntimeUtils.getAppContext().getContentResolver().insert(contentUri(), RuntimeUtils.toContentValues(record)) != null;
    }

    @Override
    public final boolean removeGameInfo(String userID, String gameID) {
        ContentResolver resolver = RuntimeUtils.getAppContext().getContentResolver();
        // True only when at least one row matched both the user and the game.
        return resolver.delete(contentUri(), "user_id=? and app_id=?", new String[]{userID, gameID}) > 0;
    }

    @Override
    public final Bundle getGameDataPaths(String userID, String gameID) {
        // For example, userDir /d, user u1 and game g7 give the data folder /d/u1/g7 and local
        // storage /d/u1/g7/localstorage; with cacheDir /c the temp folder is /c/usr/u1/g7. These
        // paths are only named here, never created.
        File dataDir = new File(new File(userDir, userID), gameID);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_USER_GAME_TEMP_PATH, new File(new File(new File(cacheDir, "usr"), userID), gameID).getAbsolutePath());
        bundle.putString(KEY_USER_GAME_DATA_PATH, dataDir.getAbsolutePath());
        bundle.putString(KEY_USER_GAME_LOCAL_STORAGE_PATH, new File(dataDir, "localstorage").getAbsolutePath());
        return bundle;
    }

    /**
     * Deletes the user's temp and data folders of the game and marks its record removed, on the
     * executor; the listener hears the result on the main thread.
     */
    @Override
    public final void removeGame(String userID, String gameID, UserRemoveGameListener listener) {
        Bundle paths = getGameDataPaths(userID, gameID);
        Bundle args = new Bundle();
        args.putString(KEY_USER_GAME_TEMP_PATH, paths.getString(KEY_USER_GAME_TEMP_PATH));
        // The data folder is passed under the literal key rt_user_game_working_path, not under
        // KEY_USER_GAME_DATA_PATH.
        args.putString("rt_user_game_working_path", paths.getString(KEY_USER_GAME_DATA_PATH));
        args.putString(KEY_USER_ID, userID);
        args.putString(KEY_USER_GAME_ID, gameID);
        UserRemoveTask task = new UserRemoveTask(handler, pending, args, listener);
        // submit(task, task) makes the task itself the Future's result; the Future is kept so that
        // the removal can be cancelled later.
        pending.add(executor.submit(task, task));
    }

    @Override
    public final void cancelRemoveGameRequest() {
        // cancel(true) also interrupts removals that are already running; clearing afterwards
        // drops every Future, whether cancelled or finished.
        for (Object future : pending) {
            ((Future) future).cancel(true);
        }
        pending.clear();
    }
}
