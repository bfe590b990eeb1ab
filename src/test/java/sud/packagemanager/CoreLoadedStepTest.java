/*
 * Drives ModelLoader.startLoading from a hand-set state: two recording steps, the index at 1 and
 * the loading flag set, as if the second step were running. Once the main looper is drained, the
 * test expects the shared GameEnv to hold a session with a handle, loadTask to be the env's
 * RuntimeProxy, loading to be cleared and the index rewound to 0. The recorded calls fix the
 * order: the current step is cancelled first, then the first step starts with the game and extras
 * given to startLoading.
 */
package sud.packagemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import app.ui.FinishFlag;
import app.ui.GameEnv;
import app.ui.GameInfo;
import app.ui.InstallCallback;
import app.ui.ModelLoader;
import game.bridge.RuntimeProxy;
import global.sud.hellopink.GameActivity;
import app.runtime.GameRuntimeImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game screen's loading waits on the runtime's core (ModelLoader -> PackageLoadCallback kind
 * 1): once it is loaded, the core handle is kept for the game and the install steps start over
 * from the first with the game's info.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreLoadedStepTest {
    private final List<String> calls = new ArrayList<>();

    /**
     * Each entry names the step and what it received, the package name and the extras' k value, so
     * one string check covers both order and arguments.
     */
    private InstallCallback step(final String name) {
        return new InstallCallback() {
            @Override
            public void start(GameInfo params, Bundle extras) {
                calls.add(name + " start " + params.packageName + " " + extras.getString("k"));
            }

            @Override
            public void cancel() {
                calls.add(name + " cancel");
            }
        };
    }

    @Test
    public void theLoadedCoreIsKeptAndTheStepsStartOverFromTheFirst() throws Exception {
        GameEnv env = new GameEnv(RuntimeEnvironment.getApplication());
        // The env is never passed to the loader, yet the test expects it to end up with a session
        // and expects the loader to use this RuntimeProxy as loadTask.
        env.runtime = new RuntimeProxy(new GameRuntimeImpl(RuntimeEnvironment.getApplication(), null));
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).get();
        ModelLoader loader = new ModelLoader(activity, null);
        loader.loaders.clear();
        loader.loaders.add(step("package"));
        loader.loaders.add(step("plugin"));
        loader.currentIndex = 1;
        loader.finishFlag = new FinishFlag(activity);
        loader.finishFlag.loading.set(true);
        GameInfo game = new GameInfo();
        game.packageName = "42";
        Bundle extras = new Bundle();
        extras.putString("k", "v");

        loader.startLoading(game, extras);
        // Runs the tasks queued on the main looper, so work that startLoading posted there has
        // finished before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(env.session);
        assertNotNull(env.session.handle);
        assertSame(env.runtime, loader.loadTask);
        assertFalse(loader.finishFlag.loading.get());
        assertEquals(0, loader.currentIndex);
        assertEquals("[plugin cancel, package start 42 v]", calls.toString());
    }
}
