package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.SystemClock;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.config.ConfigProvider;
import app.model.ToastWindow;
import app.paths.ApiPaths;
import app.prefs.PrefsStore;
import app.runtime2.TokenRefreshManager;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import scheduler.TaskScheduler;

/**
 * The SDK's token refresh (PackageListFailTask 27 → BackgroundTask 0 → ResultRunnable 0) and the
 * flush of stored game-run reports (PackageListFailTask 0), against a local stand-in of the SDK
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkTokenAndReportTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        String base = server.url("/").toString();
        Header.instance.baseUrl = base.substring(0, base.length() - 1);
        ToastWindow info = new ToastWindow();
        info.appId = "app-1";
        info.token = "refresh-1";
        info.expireSeconds = 120;
        info.paths = new ApiPaths();
        info.paths.primary = "/report";
        info.paths.secondary = "/refresh";
        TaskScheduler.appInfo = info;
        ConfigProvider.appId = "app-1";
        ConfigProvider.sdkKey = "app-key";
    }

    @After
    public void tearDown() throws Exception {
        TaskScheduler.appInfo = null;
        TaskScheduler.tokenHolder.refreshManager.lastExpireTime = 0L;
        Header.instance.baseUrl = null;
        server.shutdown();
    }

    /** Runs the main looper until the condition holds, while the SDK's executor works. */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    // A refresh that fails is tried again 30 s later.
    @Test
    public void failedRefreshIsRetried() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("{\"ret_code\":0,\"data\":"
                + "{\"access_token\":\"a\",\"refresh_token\":\"refresh-3\",\"expires_in\":7200}}"));
        TokenRefreshManager manager = new TokenRefreshManager();
        manager.startRefresh();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        idleUntil(() -> manager.retryCount == 1);
        assertEquals(1, manager.retryCount);

        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        idleUntil(() -> "refresh-3".equals(manager.refreshToken));
        assertEquals(0, manager.retryCount);
    }

    // Job: stored game-run reports are sent, signed, to the report URL and dropped once the server
    // answered; one the server did not answer stays for the next flush; ret_code 42001 makes the
    // SDK give up its token (re-init).
    @Test
    public void storedReportsAreFlushed() throws Exception {
        SharedPreferences prefs = PrefsStore.of("sudCrReportEvent.sp").prefs;
        prefs.edit().clear().putString("k1", "{\"request_id\":\"r1\",\"event\":\"run\"}").commit();
        server.enqueue(new MockResponse().setResponseCode(500));
        new PackageListFailTask(0, TaskScheduler.service).run();
        RecordedRequest failed = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/report", failed.getPath());
        assertTrue(prefs.contains("k1"));

        // The token re-init is throttled to once a minute after the last one.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        server.enqueue(new MockResponse().setBody("{\"ret_code\":42001,\"ret_msg\":\"token expired\"}"));
        new PackageListFailTask(0, TaskScheduler.service).run();
        RecordedRequest sent = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("r1", new JSONObject(sent.getBody().readUtf8()).getString("request_id"));
        assertEquals("r1", sent.getHeader("sud-sdk-request-id"));
        assertFalse(sent.getHeader("sud-sdk-signature").isEmpty());
        assertFalse(prefs.contains("k1"));
        assertEquals(SystemClock.elapsedRealtime(), TaskScheduler.tokenHolder.refreshManager.lastExpireTime);
    }
}
