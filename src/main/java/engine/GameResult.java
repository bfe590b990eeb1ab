/*
 * Both steps are asynchronous. loadCore reports a core handle to its callback, and
 * createGameHandle needs that core handle together with an activity and a bundle, then reports the
 * new handle through GameCallback. getManager returns Object, so callers cast it to the holder
 * they expect.
 */
package engine;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game runtime as the launcher's screens use it (game.bridge.RuntimeProxy over the Cocos
 * runtime): load the core, create a game handle on it, and look up its managers by name.
 */
public interface GameResult {
    void loadCore(gameruntime.CoreLoadCallback callback);

    void createGameHandle(Activity activity, Bundle bundle, core.CoreHandle coreHandle, gameruntime.GameCallback callback);

    /**
     * rt_manager_game_package, rt_manager_core, rt_manager_plugin or rt_manager_user, wrapped in
     * their game.bridge holders.
     */
    Object getManager(String name);
}
