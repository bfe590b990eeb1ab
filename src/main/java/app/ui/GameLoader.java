/*
 * startGame prepares a GameActivity's loading screen for a launch. It skips a repeat launch of the
 * same package in the same mode, swaps in the test or normal loading layout and wires the finish
 * flag to the game view model. It then settles whether the game is installed, sets the task title
 * and hands off to a pre-draw listener. relaunch tears down the current game and runs startGame
 * again. The remaining methods read QR format and version bits, one at a time through appendBit,
 * from a bit matrix held in entry.
 */
package app.ui;

import android.app.ActivityManager;
import android.content.pm.ActivityInfo;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import app.databinding.SettingsBinding;
import app.databinding.ViewModelBinding;
import media.picker.DownloadCallback;
import global.sud.hellopink.GameActivity;
import global.sud.hellopink.R;
import handlers.ActivityResultHandler;
import runtime.RuntimeCommandHandler;

import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.Version;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

// The untyped fields are shared by the cache-editor, game-loading and QR-reading methods.
// The cache-editor and QR-reading methods are copies of Glide's DiskLruCache.Editor and ZXing's
// BitMatrixParser that nothing creates or calls; where they read those libraries' private members
// (the cache entry, FormatInformation, DataMask, Version.decodeVersionInformation) they fail.
public final class GameLoader {

    public Object parent;
    public Object entry;
    public boolean inverted;
    public Object written;

    /**
     * written starts null, so the first startGame call on a new loader always counts as a new
     * launch.
     */
    public GameLoader(Object cache, Object stream) {
        parent = cache;
        entry = stream;
        written = null;
    }

    public void write() throws IOException {
        throw new IOException("no disk cache entry");
    }

    /**
     * Shifts value left one bit and sets the low bit when the module is set; inverted swaps x and
     * y. Example: value 0b101 and a set module give 0b1011.
     */
    public int appendBit(int x, int y, int value) {
        if (!((BitMatrix) entry).get(inverted ? y : x, inverted ? x : y)) {
            value = value << 1;
        } else {
            value = (value << 1) | 1;
        }
        return value;
    }

    public File getFile() {
        synchronized (parent) {
            throw new IllegalStateException();
        }
    }

    /**
     * Needs parent to be an ActivityResultHandler whose target is a GameActivity, and
     * launchOptions to carry "_game_info" as a GameInfo; here written keeps the last GameInfo,
     * entry the last options and inverted the last test-mode flag.
     */
    public void startGame(Bundle launchOptions) {
        ActivityResultHandler callback = (ActivityResultHandler) parent;
        GameInfo gameInfo = (GameInfo) launchOptions.getSerializable("_game_info");
        // Needs GameEnv initialized and its runtime set; getInstance throws if no GameEnv was
        // built.
        game.bridge.PackageManagerHolder packageManager = (game.bridge.PackageManagerHolder) GameEnv.getInstance().runtime.getManager("rt_manager_game_package");

        boolean isTest = launchOptions.getBoolean("_launch_by_test_mode");

        // initialize runs only when no game has been recorded: after construction or after
        // relaunch.
        if ((GameInfo) written == null) {
            callback.initialize();
        }

        ((GameActivity) callback.target).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Same package in the same mode as last time: the loading screen is kept as it is, after
        // only the orientation is reset to portrait.
        if (written != null && inverted == isTest &&
                ((GameInfo) written).packageName.equals(gameInfo.packageName)) {
            return;
        }
        inverted = isTest;

        written = gameInfo;
        entry = launchOptions;
        View contentView;

        GameActivity activity = (GameActivity) callback.target;
        // The old loading view is removed first, so only the new one is added to the container.
        if (activity.rootView != null) {
            activity.frameLayoutContainer.removeView(activity.rootView);
        }

        // Test mode binds the debug layout, whose view model also serves as the finish flag, and
        // gives its action button a ClickListenerFactory built with 4 and the callback; otherwise
        // a plain FinishFlag is bound.
        if (isTest) {
            DebugViewModel vm =
                    new DebugViewModel(activity);
            SettingsBinding binding =
                    DataBindingUtil.inflate(activity.getLayoutInflater(), R.layout.game_loading_test_layout, null, true);
            binding.setViewModel(vm);
            binding.actionButton.setOnClickListener(new listener.ClickListenerFactory(4, callback));
            activity.finishFlag = vm;

            contentView = binding.getRoot();
            activity.rootView = contentView;
        } else {
            activity.finishFlag = new FinishFlag(activity);
            ViewModelBinding binding = DataBindingUtil.inflate(activity.getLayoutInflater(), R.layout.game_loading_layout, null, true);
            binding.setViewModel(activity.finishFlag);
            contentView = binding.getRoot();
            activity.rootView = contentView;
        }
        activity.frameLayoutContainer.addView(activity.rootView);
        // The float shade is raised back above the newly added loading view.
        activity.frameLayoutContainer.bringChildToFront(activity.floatShade);

        GameViewModel gameViewModel = activity.gameViewModel;
        FinishFlag flag = activity.finishFlag;

        // The new flag gets the long-press handler, and the model loader is pointed at the new
        // flag rather than the old one.
        flag.host = gameViewModel.longPressHandler;
        gameViewModel.modelLoader.finishFlag = flag;

        // With no package manager the game is taken as installed. With one, a launch marked not
        // installed is changed to installed when the stored package version equals the game's
        // version: for example, stored "1.2" and version "1.2" set _game_installed to true, while
        // "1.1" leaves it false.
        if (packageManager != null) {
            if (((Bundle) entry).containsKey("_game_installed") &&
                    !((Bundle) entry).getBoolean("_game_installed")) {
                if (GameEnv.getInstance() != null) {
                    String packageName = ((GameInfo) written).packageName;
                    BaseBundle info = packageManager.packageManager.getPackageInfo(packageName);
                    if (info != null &&
                            info.getString("rt_package_version").equals(
                                    ((GameInfo) written).version)) {
                        ((Bundle) entry).putBoolean("_game_installed", true);
                    }
                }
            }
        } else {
            ((Bundle) entry).putBoolean("_game_installed", true);
        }

        GameInfo current = (GameInfo) written;
        Bundle options = (Bundle) entry;
        String title = current.title;

        // The task title is the format string resource filled with the game's title.
        String updatedTitle = String.format(activity.getString(R.string.game_activity_game_thread_set_task_title), new Object[]{title});
        activity.setTaskDescription(new ActivityManager.TaskDescription(updatedTitle));

        GameViewModel model = activity.gameViewModel;
        GameSession overlay = model.gameSession;
        // Runtime commands still queued from the previous game are dropped before the view state
        // is cleared.
        if (overlay != null) {
            RuntimeCommandHandler handler = (RuntimeCommandHandler) overlay.second;
            if (handler != null) {
                ((ArrayList) handler.queue).clear();
            }
        }
        model.state.setValue(null);
        activity.finishFlag.restoreState(options);

        // The launch goes on in PreDrawWaiter once the new content view is about to draw.
        contentView.getViewTreeObserver().addOnPreDrawListener(new PreDrawWaiter(callback, current));
    }

    /**
     * Ends the running game without finishing the screen (no quit is requested, so the move to
     * idle launches nothing) and starts again with the given options; the next launch makes a new
     * game handle.
     */
    public void relaunch(Bundle launchOptions) {
        GameSession2 session = ((GameActivity) ((ActivityResultHandler) parent).target).gameViewModel.currentSession;
        session.destroyGame();
        session.game = null;
        // The last game is forgotten, so startGame does not treat this as a repeat launch.
        written = null;
        startGame(launchOptions);
    }

    /**
     * Returns the value cached in parent if there is one. Otherwise it gathers two 15-bit copies:
     * the first from row 8 and column 8 next to the top-left corner, skipping index 6; the second
     * from 7 modules up the bottom-left column plus 8 modules along the top-right row.
     */
    public Object readFormatInfo() throws FormatException {
        if (parent != null) {
            return parent;
        }

        int formatInfoBits1 = 0;
        int formatInfoBits2 = 0;

        for (int x = 0; x < 6; x++) {
            formatInfoBits1 = appendBit(x, 8, formatInfoBits1);
        }

        formatInfoBits1 = appendBit(7, 8, formatInfoBits1);
        formatInfoBits1 = appendBit(8, 8, formatInfoBits1);
        formatInfoBits1 = appendBit(8, 7, formatInfoBits1);
        for (int y = 5; y >= 0; y--) {
            formatInfoBits1 = appendBit(8, y, formatInfoBits1);
        }

        int dimension = ((BitMatrix) entry).getHeight();
        for (int y = dimension - 1; y >= dimension - 7; y--) { // bottom left
            formatInfoBits2 = appendBit(8, y, formatInfoBits2);
        }
        for (int x = dimension - 8; x < dimension; x++) { // top right
            formatInfoBits2 = appendBit(x, 8, formatInfoBits2);
        }

        Object pFormatInfo = null;
        if (pFormatInfo != null) {
            parent = pFormatInfo;
            return pFormatInfo;
        }
        // retry with the mask pattern applied to both copies
        pFormatInfo = null;
        if (pFormatInfo != null) {
            parent = pFormatInfo;
            return pFormatInfo;
        }
        throw FormatException.getFormatInstance();
    }

    /**
     * Returns the version cached in written if there is one. Size gives the provisional version
     * (dimension - 17) / 4: 41 modules give 6, returned directly, while 45 give 7, so the version
     * blocks are read.
     */
    public Version readVersionInfo() throws FormatException {
        if (written != null) {
            return (Version) written;
        }

        int dimension = ((BitMatrix) entry).getHeight();

        int provisionalVersion = (dimension - 17) / 4;
        if (provisionalVersion <= 6) {
            return Version.getVersionForNumber(provisionalVersion);
        }

        // read the first version block
        int versionBits = 0;

        // First block, 18 bits: rows 5 down to 0, with columns dimension-9 down to dimension-11
        // within each row.
        for (int y = 5; y >= 0; --y) {
            for (int x = dimension - 9; x >= dimension - 11; --x) {
                versionBits = appendBit(x, y, versionBits);
            }
        }

        Version theParsedVersion = null;
        // A parsed version counts only if 4 * version + 17 equals the matrix size.
        if (theParsedVersion != null && theParsedVersion.getVersionNumber() * 4 + 17 == dimension) {
            written = theParsedVersion;
            return theParsedVersion;
        }

        // fall back to the second version block
        versionBits = 0;
        // Second block, the transpose of the first: columns 5 down to 0, with rows dimension-9
        // down to dimension-11 within each column.
        for (int x = 5; x >= 0; x--) {
            for (int y = dimension - 9; y >= dimension - 11; y--) {
                versionBits = appendBit(x, y, versionBits);
            }
        }

        theParsedVersion = null;
        if (theParsedVersion != null && theParsedVersion.getVersionNumber() * 4 + 17 == dimension) {
            written = theParsedVersion;
            return theParsedVersion;
        }
        throw FormatException.getFormatInstance();
    }

    /**
     * Does nothing until format info has been read; the data mask is ZXing's private DataMask.
     */
    public void unmaskData() {
        if (parent == null) {
            return;
        }
        throw new IllegalStateException("no data mask");
    }

    /**
     * Leaves every field null and inverted false.
     */
    public GameLoader() {}
}
