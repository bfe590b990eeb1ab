/*
 * Wraps the engine's game handle: every method except setGameStartOptions passes straight through.
 * setGameStartOptions builds a merged Bundle in a fixed order, with creation params first, then
 * caller options, then installed package paths, then the user's game data paths, so each later
 * layer overrides the same keys from earlier ones. It creates the temp and data folders, records
 * the game as played with the current time, and only then hands the merged options to the engine.
 */
package app.runtime;

import android.os.Bundle;
import android.view.View;

import com.cocos.game.CocosGameAudioSession;
import com.cocos.game.CocosGameHandleV2;
import com.cocos.game.CocosGameMediaPlayerHandle;
import com.cocos.game.CocosGameUserManager;

import java.io.File;

/**
 * The game handle that createGameHandle returns: it passes every call to the engine's handle.
 * setGameStartOptions adds what the engine reads about the game from the runtime: the creation
 * parameters (core paths, entry and config names), the installed package's content and detail
 * paths, and the user's temp, data and local-storage paths for the game, whose folders are made;
 * the user's record of the game is marked played.
 */
public final class GameHandleWrapper implements CocosGameHandleV2 {
    /**
     * The engine handle that receives every call, with only the start options changed.
     */
    public final CocosGameHandleV2 handle;
    /**
     * Creation parameters; they form the base layer under each game's start options.
     */
    public final Bundle params;
    public final PackageManagerImpl packageManager;
    public final UserManager userManager;

    public GameHandleWrapper(CocosGameHandleV2 handle, Bundle params, PackageManagerImpl packageManager, UserManager userManager) {
        this.handle = handle;
        this.params = params;
        this.packageManager = packageManager;
        this.userManager = userManager;
    }

    @Override
    public boolean setGameStartOptions(String appId, Bundle options) {
        // A copy, so the stored params are never changed. If both params and options set the same
        // key, the options' value wins.
        Bundle merged = new Bundle(this.params);
        merged.putAll(options);
        // Null when the game is not installed; the content and detail paths then stay as params or
        // options gave them.
        Bundle packageInfo = this.packageManager.getPackageInfo(appId);
        if (packageInfo != null) {
            // The installed package's paths overwrite any caller-supplied content or detail path.
            merged.putString("rt_package_content_path", packageInfo.getString("rt_package_content_path"));
            merged.putString("rt_package_detail_path", packageInfo.getString("rt_package_detail_path"));
        }
        // A missing user id becomes the empty string, and the data paths are then looked up for
        // that empty id.
        String userId = merged.getString("rt_game_user_id", "");
        Bundle paths = this.userManager.getGameDataPaths(userId, appId);
        // The folders are made before the engine starts; mkdirs returns false when they already
        // exist, and its result is ignored.
        new File(paths.getString("rt_user_game_temp_path")).mkdirs();
        new File(paths.getString("rt_user_game_data_path")).mkdirs();
        // Added last, so the user's game paths override any same-named keys from params, options
        // or the package.
        merged.putAll(paths);
        // The user's record of the game: played, and when; grants already stored stay.
        Bundle played = new Bundle();
        played.putInt(CocosGameUserManager.KEY_USER_GAME_PLAYED, 1);
        played.putLong(CocosGameUserManager.KEY_USER_GAME_LAST_PLAY_TIME, System.currentTimeMillis());
        // Written before the engine call, so the game is recorded as played even if the engine
        // then rejects the options.
        this.userManager.setGameInfo(userId, appId, played);
        // The engine's own result is returned unchanged.
        return this.handle.setGameStartOptions(appId, merged);
    }

    @Override
    public void play() {
        // This and all the remaining methods delegate unchanged and add no behaviour of their own.
        this.handle.play();
    }

    @Override
    public void pause() {
        this.handle.pause();
    }

    @Override
    public void runScript(String script, GameRunScriptListener listener) {
        this.handle.runScript(script, listener);
    }

    @Override
    public void create() {
        this.handle.create();
    }

    @Override
    public void start(String entry) {
        this.handle.start(entry);
    }

    @Override
    public void stop(String entry) {
        this.handle.stop(entry);
    }

    @Override
    public void destroy() {
        this.handle.destroy();
    }

    @Override
    public CocosGameAudioSession getGameAudioSession() {
        return this.handle.getGameAudioSession();
    }

    @Override
    public int getGameState() {
        return this.handle.getGameState();
    }

    @Override
    public View getGameView() {
        return this.handle.getGameView();
    }

    @Override
    public CocosGameMediaPlayerHandle getMediaPlayerHandle(long data) {
        return this.handle.getMediaPlayerHandle(data);
    }

    @Override
    public void setGameFatalErrorListener(GameFatalErrorListener listener) {
        this.handle.setGameFatalErrorListener(listener);
    }

    @Override
    public void setGameStateListener(GameStateChangeListener listener) {
        this.handle.setGameStateListener(listener);
    }

    @Override
    public void setCustomCommandListener(CustomCommandListener listener) {
        this.handle.setCustomCommandListener(listener);
    }

    @Override
    public void setGameDrawFrameListener(GameDrawFrameListener listener) {
        this.handle.setGameDrawFrameListener(listener);
    }

    @Override
    public void setGameLoadSubpackageListener(GameLoadSubpackageListener listener) {
        this.handle.setGameLoadSubpackageListener(listener);
    }

    @Override
    public void setGameQueryExitListener(GameQueryExitListener listener) {
        this.handle.setGameQueryExitListener(listener);
    }

    @Override
    public void setGameQueryPermissionListener(GameQueryPermissionListener listener) {
        this.handle.setGameQueryPermissionListener(listener);
    }

    @Override
    public void setGameQueryClipboardListener(GameQueryClipboardListener listener) {
        this.handle.setGameQueryClipboardListener(listener);
    }

    @Override
    public void setGameQuerySystemPermissionListener(GameQuerySystemPermissionListener listener) {
        this.handle.setGameQuerySystemPermissionListener(listener);
    }

    @Override
    public void setGameScreenStateChangeListener(GameScreenStateChangeListener listener) {
        this.handle.setGameScreenStateChangeListener(listener);
    }

    @Override
    public void setMediaPlayerCreatedListener(MediaPlayerCreatedListener listener) {
        this.handle.setMediaPlayerCreatedListener(listener);
    }
}
