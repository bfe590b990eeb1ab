/*
 * Drives the buttons of a debug overlay. Action 0 fades the container out over 300 ms. Any other
 * action first writes debugger flags and port 9225 into the activity's shared gameParams and the
 * "sp_account" preferences, relaunches the game with those params, and then runs the same fade.
 * When a fade ends it runs a PackageListFailTask built with this handler and code 19 or 21.
 */
package app.ui;

import static android.content.Context.MODE_MULTI_PROCESS;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;

import app.core.PackageListFailTask;
import global.sud.hellopink.GameActivity;

import java.util.HashMap;

public final class ClickHandler implements View.OnClickListener {
    public final int actionId;
    public final GameActivity activity;
    public final LinearLayout container;

    public ClickHandler(GameActivity activity, LinearLayout container, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
        this.container = container;
    }

    @Override
    public final void onClick(View v) {
        // actionId is fixed when the handler is built, so each instance always takes the same
        // branch. Only 0 has its own case; every other value goes to default.
        switch (actionId) {
            case 0: {
                container.animate()
                        .alpha(0)
                        .setDuration(300)
                        .withEndAction(new PackageListFailTask(19, this))
                        .start();
                break;
            }
            default: {
                // These keys must be in gameParams before relaunch below reads the same bundle, so
                // they have to be written first.
                activity.gameParams.putBoolean("rt_game_debug_option_enable_debugger", true);
                activity.gameParams.putBoolean("rt_game_debug_option_enable_debugger_waiting", true);
                // The port goes into gameParams as the int 9225. The preferences below get the
                // string "9225".
                activity.gameParams.putInt("rt_game_debug_option_enable_debugger_port", Integer.parseInt("9225"));
                activity.gameParams.putBoolean("_launch_by_test_mode", true);

                HashMap cache = GameEnv.cache;
                SharedPreferences preferences = activity.getSharedPreferences("sp_account", MODE_MULTI_PROCESS);
                SharedPreferences.Editor editor = preferences.edit();
                // apply() writes in the background. DebugViewModel reads this key as its port and
                // falls back to 5086 when the key is absent.
                editor.putString("enable_debugger_port", "9225");
                editor.apply();

                activity.gameViewModel.gameLoader.relaunch(activity.gameParams);
                container.animate()
                        .alpha(0)
                        .setDuration(300)
                        .withEndAction(new PackageListFailTask(21, this))
                        .start();
                break;
            }
        }
    }
}
