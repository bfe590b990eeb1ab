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

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * GameEnv.login as the launcher calls it, when the sign-in fails: an error code from the server,
 * or no server at all. The runtime stays unset and the caller hears the error.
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
    public void anErrorCodeOrNoServerLeavesTheRuntimeUnset() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"ret_code\":1001,\"ret_msg\":\"bad app\"}"));
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        GameEnv refused = login(server.url("/login/v3").toString());
        server.shutdown();
        GameEnv unreachable = login(server.url("/login/v3").toString());

        assertNull(refused.runtime);
        assertNull(unreachable.runtime);
        assertEquals(2, errors.size());
        assertEquals("login failure: org.json.JSONException: No value for data", errors.get(0));
        assertTrue(errors.get(1), errors.get(1).startsWith("login failure: java.net.ConnectException"));
    }
}
