/*
 * Drives GameEnv.login against local login servers and records what reaches the
 * PackageEventListener, either the runtime or an error string. login() points the login URL system
 * property at a server, starts a login and blocks until one new outcome arrives. The tests then
 * read the outcomes in arrival order.
 */
package app.sysalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import app.ui.GameEnv;
import app.ui.PackageEventListener;
import engine.GameResult;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import server.LoginServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The login's runtime-code request (DispatchTask 8): the reply's ret_code and data.runtime_code go
 * to the login callback, which creates the runtime; any other reply, or none, is a login failure.
 */
@RunWith(RobolectricTestRunner.class)
public class RuntimeCodeRequestTest {
    /**
     * Shared by every login() call in a test, so the second test finds its three outcomes at
     * indexes 0 to 2.
     */
    private final List<Object> outcomes = new ArrayList<>();

    @After
    public void tearDown() {
        // The login URL lives in a system property, which outlives the test unless it is cleared.
        System.clearProperty("hellopink.login.url");
    }

    private GameEnv login(String url) throws InterruptedException {
        System.setProperty("hellopink.login.url", url);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        GameEnv env = new GameEnv(activity);
        env.login(activity, new PackageEventListener() {
            @Override
            public void onRuntimeError(String error) {
                outcomes.add(error);
            }

            @Override
            public void onRuntimeReady(GameResult result) {
                outcomes.add(result);
            }
        });
        // Counting from the size before the login lets one test run several logins into the same
        // list; the loop gives up after 10 s.
        int before = outcomes.size();
        long end = System.currentTimeMillis() + 10000;
        while (outcomes.size() == before) {
            if (System.currentTimeMillis() > end) {
                fail("no login outcome");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return env;
    }

    @Test
    public void aRuntimeCodeReplyCreatesTheRuntime() throws Exception {
        LoginServer server = new LoginServer().start();
        try {
            GameEnv env = login(server.loginUrl());

            // The ready callback receives the same object the env keeps as runtime, after exactly
            // one request to the server.
            assertSame(env.runtime, outcomes.get(0));
            assertEquals(1, server.server.getRequestCount());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aRefusalOrAReplyWithoutRuntimeCodeOrNoServerIsALoginFailure() throws Exception {
        MockWebServer server = new MockWebServer();
        // Queued replies are served in order: the first refuses with ret_code 1, and the second
        // has ret_code 0 but no runtime_code. The third login runs after shutdown, so its
        // connection is refused.
        server.enqueue(new MockResponse().setBody("{\"ret_code\":1,\"data\":{\"runtime_code\":\"c\"}}"));
        server.enqueue(new MockResponse().setBody("{\"ret_code\":0,\"data\":{}}"));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String url = server.url("/login/v3").toString();

        login(url);
        login(url);
        server.shutdown();
        login(url);

        assertEquals(3, outcomes.size());
        assertTrue(String.valueOf(outcomes.get(0)), String.valueOf(outcomes.get(0)).contains("ret_code: 1"));
        assertTrue(String.valueOf(outcomes.get(1)), String.valueOf(outcomes.get(1)).contains("runtime_code"));
        assertTrue(String.valueOf(outcomes.get(2)), String.valueOf(outcomes.get(2)).startsWith("login failure: java.net.ConnectException"));
    }
}
