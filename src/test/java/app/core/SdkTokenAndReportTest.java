/*
 * Checks that a failed token refresh is retried 30 s later and that a later success resets the
 * retry count. setUp fills TaskScheduler.appInfo and ConfigProvider directly, with refresh-1, a
 * 120-second expiry and /refresh as the refresh path, so no init request is needed. tearDown
 * clears these and lastExpireTime so other tests start clean. The server returns its queued
 * replies in order.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;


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
import app.runtime2.TokenRefreshManager;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import scheduler.TaskScheduler;

/**
 * The SDK's token refresh (PackageListFailTask 27 → BackgroundTask 0 → ResultRunnable 0), against
 * a local stand-in of the SDK server.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkTokenAndReportTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        String base = server.url("/").toString();
        // Drops the trailing slash so that base plus /refresh forms one path.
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
        // At most 200 rounds of 20 ms, about 4 s in all. It returns without failing, so each
        // caller asserts afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    // A refresh that fails is tried again 30 s later.
    @Test
    public void failedRefreshIsRetried() throws Exception {
        // The first reply, a 500, fails the first refresh; the second succeeds.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("{\"ret_code\":0,\"data\":"
                + "{\"access_token\":\"a\",\"refresh_token\":\"refresh-3\",\"expires_in\":7200}}"));
        TokenRefreshManager manager = new TokenRefreshManager();
        manager.startRefresh();
        // A minute of looper time reaches the refresh of the 120-second token.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        idleUntil(() -> manager.retryCount == 1);
        assertEquals(1, manager.retryCount);

        // The retry is scheduled 30 s after the failure, so advancing that far fires it.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        idleUntil(() -> "refresh-3".equals(manager.refreshToken));
        // A successful refresh resets retryCount to 0.
        assertEquals(0, manager.retryCount);
    }
}
