package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import engine.GameResult;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * GameEnv.login as the launcher calls it, when the login server cannot be reached: the runtime
 * stays unset and the caller hears the error (a refused login is MainActivityTest's).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFailureTest {
    private final List<String> errors = new ArrayList<>();

    @After
    public void clear() {
        System.clearProperty("hellopink.login.url");
    }

    private GameEnv login(String url) throws Exception {
        System.setProperty("hellopink.login.url", url);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        GameEnv env = new GameEnv(activity);
        env.login(activity, new PackageEventListener() {
            @Override
            public void onRuntimeError(String error) {
                errors.add(error);
            }

            @Override
            public void onRuntimeReady(GameResult result) {
                errors.add("ready");
            }
        });
        int before = errors.size();
        long end = System.currentTimeMillis() + 10000;
        while (errors.size() == before && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return env;
    }

    @Test
    public void anUnreachableServerLeavesTheRuntimeUnset() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        String url = server.url("/login/v3").toString();
        server.shutdown();

        GameEnv env = login(url);

        assertNull(env.runtime);
        assertEquals(1, errors.size());
        assertTrue(errors.get(0), errors.get(0).startsWith("login failure: java.net.ConnectException"));
    }
}
