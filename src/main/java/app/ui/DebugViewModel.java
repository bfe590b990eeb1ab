/*
 * View model for a debug settings screen. On creation it copies the FPS, console, debugger,
 * debugger-wait, port and timing-log values from the "sp_account" preferences into observable
 * fields. It then hooks a change callback onto five of its booleans so that later edits are
 * written back. restoreState reads an installed flag from the saved bundle. When the game is
 * installed, it resolves the package's content path through the runtime's package manager and logs
 * whether that path is a directory. isDebugPortInvalid checks the port against the non-privileged
 * range.
 */
package app.ui;

import static android.content.Context.MODE_MULTI_PROCESS;

import android.app.Activity;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import game.bridge.PackageManagerHolder;

import java.io.File;
import java.util.HashMap;

public final class DebugViewModel extends FinishFlag {

    @NonNull
    public final ObservableField<String> debugPort;

    @NonNull
    public final ObservableBoolean pending;

    @NonNull
    public final ObservableBoolean debuggerEnabled;

    @NonNull
    public final ObservableBoolean debuggerWaiting;

    @NonNull
    public final ObservableBoolean showFps;

    @NonNull
    public final ObservableBoolean timingLogEnabled;

    @NonNull
    public final ObservableBoolean notInstalled;

    public GameInfo gameInfo;

    public DebugViewModel(Activity activity) {
        super(activity);
        new ObservableField<>();
        debugPort = new ObservableField<>("");
        new ObservableField<>("");
        pending = new ObservableBoolean(false);
        debuggerEnabled = new ObservableBoolean(false);
        debuggerWaiting = new ObservableBoolean(false);
        showFps = new ObservableBoolean(false);
        timingLogEnabled = new ObservableBoolean(false);
        // notInstalled starts true, so the screen treats the game as absent until restoreState
        // reports otherwise.
        notInstalled = new ObservableBoolean(true);
        Window window = activity.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        HashMap cache = GameEnv.cache;
        showFps.set(activity.getSharedPreferences("sp_account", MODE_MULTI_PROCESS).getBoolean("show_FPS", false));
        vConsoleEnabled.set(activity.getSharedPreferences("sp_account", MODE_MULTI_PROCESS).getBoolean("enable_v_console", false));
        debuggerEnabled.set(activity.getSharedPreferences("sp_account", MODE_MULTI_PROCESS).getBoolean("enable_debugger", false));
        debuggerWaiting.set(activity.getSharedPreferences("sp_account", MODE_MULTI_PROCESS).getBoolean("enable_debugger_waiting", false));
        // Falls back to 5086 when no port was saved; ClickHandler writes 9225 under this key.
        debugPort.set(activity.getSharedPreferences("sp_account", MODE_MULTI_PROCESS).getString("enable_debugger_port", "5086"));
        timingLogEnabled.set(activity.getSharedPreferences("sp_account", MODE_MULTI_PROCESS).getBoolean("enable_timing_log", false));

        // Callbacks are added only after the initial set() calls, so loading the stored values
        // does not write them straight back.
        showFps.addOnPropertyChangedCallback(new FpsPreferenceCallback(this));


        vConsoleEnabled.addOnPropertyChangedCallback(new ConsolePrefCallback(this));
        debuggerEnabled.addOnPropertyChangedCallback(new DebuggerPrefCallback(this));
        debuggerWaiting.addOnPropertyChangedCallback(new DebuggerWaitingPrefCallback(this));

        timingLogEnabled.addOnPropertyChangedCallback(new TimingLogPrefCallback(this));
    }

    @Override
    public final void restoreState(Bundle state) {
        super.restoreState(state);

        if (state.containsKey("_game_installed")) {
            boolean gameInstalled = state.getBoolean("_game_installed");
            // The UI flag is the inverse of the saved one, so a stored true gives notInstalled
            // false.
            notInstalled.set(!gameInstalled);
            if (gameInstalled) {
                GameInfo gameInfo = (GameInfo) state.getSerializable("_game_info");
                if (gameInfo != null) {
                    // Needs GameEnv's runtime to exist already. The manager is fetched by its
                    // string key and cast.
                    PackageManagerHolder packageHost = (PackageManagerHolder) GameEnv.getInstance().runtime.getManager("rt_manager_game_package");
                    BaseBundle pkgInfo = packageHost.packageManager.getPackageInfo(gameInfo.packageName);
                    String contentPath = pkgInfo.getString("rt_package_content_path", "");
                    String binaryName = pkgInfo.getString("rt_package_binary_name");
                    File binary;
                    // Without a binary name the content path itself is the file that gets checked.
                    if (binaryName == null) {
                        binary = new File(contentPath);
                    } else {
                        binary = new File(contentPath, binaryName);
                    }
                    Log.e("rt_loading_view_model", binary.getAbsolutePath() + " isDirectory(): " + binary.isDirectory());
                }
            }
        } else {
            notInstalled.set(true);
        }
    }

    /**
     * Returns true only when the debugger is on and the port text is a number outside 1024..65535.
     * A disabled debugger or empty text counts as valid. "80" gives true and "9225" gives false.
     * Text that is not a number makes parseInt throw NumberFormatException.
     */
    public final boolean isDebugPortInvalid() {
        if (!this.debuggerEnabled.get()) {
            return false;
        }
        String debugPort = this.debugPort.get();
        if (debugPort == null || debugPort.isEmpty()) {
            return false;
        }
        int port = Integer.parseInt(debugPort);
        return port <= 1023 || port >= 65536;
    }

    @Override
    public final void setGameInfo(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

}
