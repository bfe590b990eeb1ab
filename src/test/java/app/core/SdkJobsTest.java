/*
 * Drives the SDK's init, report, game-list, token-refresh, duration and log-upload paths end to
 * end against a MockWebServer, whose dispatcher answers by path and files each request in a queue
 * for the tests to inspect. Each test starts from setUp's reset of the SDK's static singletons and
 * both preference files, so no test can open the gate or leave stored reports for the next. Most
 * tests first call initSdk, which stores a runtime token in TaskScheduler.appInfo; later calls go
 * to the paths named in that init reply. SDK work posts to the main looper, so waits idle the
 * looper and do not only sleep.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.config.ConfigProvider;
import app.logreport.SdkLogRequest;
import app.prefs.PrefsStore;
import app.runtime2.DurationTracker;
import app.runtime2.TokenRefreshManager;
import codec.Digests;
import core.CoreHandle;
import core.InstallTask2;
import engine.GameResult;
import gameruntime.CoreLoadCallback;
import gameruntime.GameCallback;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import scheduler.TaskScheduler;
import tech.sud.gip.core.ISUDListenerGetMGList;
import tech.sud.gip.core.ISUDListenerInitSDK;
import tech.sud.logger.LogUtils;

/**
 * The SDK layer's jobs against a local stand-in of the SDK server (hellopink.sdk.url points the
 * init at it; the rest of the addresses come from its init reply).
 */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
    private MockWebServer server;
    private String base;
    private Context context;
    /**
     * Requests sorted by path, one queue each; tests poll these with a timeout instead of reading
     * the server's shared request list.
     */
    private final BlockingQueue<RecordedRequest> runtimeInits = new LinkedBlockingQueue<>();
    private final BlockingQueue<RecordedRequest> reports = new LinkedBlockingQueue<>();
    private final BlockingQueue<RecordedRequest> refreshes = new LinkedBlockingQueue<>();
    /**
     * Catches every path not matched earlier in dispatch, including the game list at / and the log
     * upload.
     */
    private final BlockingQueue<RecordedRequest> others = new LinkedBlockingQueue<>();
    /**
     * Scripted reply codes, where zero means success. They are volatile because the test thread
     * sets them while MockWebServer's thread reads them in dispatch.
     */
    private volatile int reportCode;
    private volatile boolean reportsFail;
    private volatile int tokenCode;
    private volatile int runtimeInitCode;
    /**
     * Counts runtime inits that succeed, so each gets a fresh token: tok1, then tok2. The token
     * test waits for it to reach 2.
     */
    private final java.util.concurrent.atomic.AtomicInteger initCount = new java.util.concurrent.atomic.AtomicInteger();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // The token reply names this server as base_url and puts the upload_url under it,
                // so every later call lands here.
                if (path.equals("/sdk/get_sdk_token")) {
                    if (tokenCode != 0) {
                        return json("{\"ret_code\":" + tokenCode + ",\"ret_msg\":\"bad app\"}");
                    }
                    return json("{\"ret_code\":0,\"ret_msg\":\"success\",\"data\":{\"app_id\":\"app1\",\"base_url\":\"" + base
                            + "\",\"sdk_token\":\"sdk-tok\",\"log_report_cfg\":{\"upload_url\":\"" + base + "/log/upload\"}}}");
                }
                if (path.equals("/sdk/runtime/init")) {
                    runtimeInits.add(request);
                    // A nonzero runtimeInitCode yields a refusal with that code; the request has
                    // already been queued, so tests can still check that it was sent.
                    if (runtimeInitCode != 0) {
                        return json("{\"ret_code\":" + runtimeInitCode + ",\"ret_msg\":\"bad code\"}");
                    }
                    // report_path and refresh_token_path steer the runtime's reports and refreshes
                    // to the /report and /refresh branches below; expire_in 120 sets when a
                    // refresh falls due.
                    return json("{\"ret_code\":0,\"data\":{\"app_id\":\"app1\",\"token\":\"tok" + initCount.incrementAndGet()
                            + "\",\"expire_in\":120,\"account_id\":\"acc1\",\"report_path\":\"/report\",\"refresh_token_path\":\"/refresh\"}}");
                }
                if (path.equals("/report")) {
                    reports.add(request);
                    // reportsFail gives HTTP 500, a failure with no ret_code at all. reportCode
                    // instead gives a 200 that carries that code.
                    if (reportsFail) {
                        return new MockResponse().setResponseCode(500);
                    }
                    return json("{\"ret_code\":" + reportCode + "}");
                }
                if (path.equals("/refresh")) {
                    refreshes.add(request);
                    return json("{\"ret_code\":0,\"data\":{\"access_token\":\"a2\",\"refresh_token\":\"r2\",\"expires_in\":7200}}");
                }
                others.add(request);
                // / answers with a game list holding one game, 11; any other path gets a plain ok.
                if (path.equals("/")) {
                    return json("{\"ret_code\":0,\"ret_msg\":\"success\",\"data\":{\"mg_list\":[{\"mg_id\":11}]}}");
                }
                return new MockResponse().setBody("ok");
            }
        });
        server.start();
        // Drops the trailing slash so that base plus a path starting with / yields a single slash.
        base = server.url("/").toString().replaceAll("/$", "");
        // Must be set before any InitRunnable runs, since this property steers the token fetch to
        // the mock server.
        System.setProperty("hellopink.sdk.url", base);
        // These statics outlive a test. A leftover token, listener list or init flag would let one
        // test pass on another's init.
        Header.instance.initStarted.set(false);
        Header.instance.listeners = null;
        Header.instance.baseUrl = null;
        TaskScheduler.appInfo = null;
        TaskScheduler.service.pendingListeners = null;
        ConfigProvider.config = null;
        // A fixed config id, which the init signature uses as its second field.
        ConfigProvider.configId = "cfg-1";
        // Stops any refresh loop and clears its state, so no timer scheduled by an earlier test
        // fires into this one.
        TokenRefreshManager manager = TaskScheduler.tokenHolder.refreshManager;
        manager.stopRefresh();
        manager.refreshing = false;
        manager.lastExpireTime = 0L;
        // Clears stored run reports and the uploaded-log id, both of which persist between tests.
        PrefsStore.of("sudCrReportEvent.sp").prefs.edit().clear().commit();
        PrefsStore.of("TechSudMGPGlobal.sp").prefs.edit().clear().commit();
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so the property does not point later tests at a closed server.
        System.clearProperty("hellopink.sdk.url");
        server.shutdown();
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            // Fails the test after five seconds instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the callbacks the SDK posted to the main looper, which the condition usually
            // depends on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The SDK init (InitRunnable) and then the runtime's init; returns the runtime init request. */
    private RecordedRequest initSdk() throws Exception {
        // MIN_VALUE marks "no answer yet", because the listener may report 0 or any failure code.
        final int[] result = {Integer.MIN_VALUE};
        new InitRunnable(Header.instance, new ISUDListenerInitSDK() {
            @Override
            public void onSuccess() {
                result[0] = 0;
            }

            @Override
            public void onFailure(int retCode, String retMsg) {
                result[0] = retCode;
            }
        }, context, "app1", "key1", false, null, null).run();
        waitFor(() -> result[0] != Integer.MIN_VALUE);
        assertEquals(0, result[0]);
        // Starts the runtime init with code1, then waits for its request and for appInfo, which is
        // set once the reply has been handled.
        TaskScheduler.service.initSdk("app1", "code1", new InstallTask2(0, TaskScheduler.service));
        RecordedRequest request = runtimeInits.poll(5, TimeUnit.SECONDS);
        waitFor(() -> TaskScheduler.appInfo != null);
        return request;
    }

    /** A runtime that notes the game handles asked of it. */
    static final class FakeRuntime implements GameResult {
        /**
         * The bundle of each createGameHandle call that reached this runtime; an empty list means
         * the gate refused every call.
         */
        final List<Bundle> created = new ArrayList<>();

        @Override
        public void loadCore(CoreLoadCallback callback) {
        }

        @Override
        public void createGameHandle(Activity activity, Bundle bundle, CoreHandle coreHandle, GameCallback callback) {
            created.add(bundle);
        }

        @Override
        public Object getManager(String name) {
            return null;
        }
    }

    // Job 1: the gate answers before init; the init request is signed; the token is stored.
    @Test
    public void sdkInitSignsItsRequestStoresTheTokenAndOpensTheGate() throws Exception {
        FakeRuntime runtime = new FakeRuntime();
        app.sysalor.DispatchTask gated = new app.sysalor.DispatchTask(runtime);
        final Throwable[] failure = new Throwable[1];
        GameCallback callback = new GameCallback() {
            @Override
            public void onGameCreated(engine.GameHandle handle) {
            }

            @Override
            public void onFailure(Throwable error) {
                failure[0] = error;
            }
        };
        // Before init, the gated runtime answers through onFailure and never calls the runtime
        // behind it.
        gated.createGameHandle(null, new Bundle(), null, callback);
        assertEquals("Please successfully initialize the sdk first", failure[0].getMessage());
        assertTrue(runtime.created.isEmpty());

        RecordedRequest init = initSdk();
        String body = init.getBody().readUtf8();
        assertEquals("code1", new JSONObject(body).getString("code"));
        String deviceId = init.getHeader("sud-sdk-device-id");
        String timestamp = init.getHeader("sud-sdk-timestamp");
        String nonce = init.getHeader("sud-sdk-nonce");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("key1".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // Recomputes the signature the same way: HMAC-SHA256 keyed with key1 over app id, config
        // id, device id, timestamp, nonce and body, joined by &, then compares the hex form with
        // the header.
        String text = "app1&cfg-1&" + deviceId + "&" + timestamp + "&" + nonce + "&" + body;
        assertEquals(Digests.toHex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), false), init.getHeader("sud-sdk-signature"));
        // The runtime init authenticates by signature alone, with no bearer header.
        assertNull(init.getHeader("Authorization"));
        assertEquals("tok1", TaskScheduler.appInfo.token);

        // Once tok1 is stored, the same call goes through to the runtime.
        gated.createGameHandle(null, new Bundle(), null, callback);
        assertEquals(1, runtime.created.size());
    }

    // A refused init reaches every listener with the server's code, and a later init starts
    // afresh; a refused runtime init stores no token, so the gate stays closed.
    @Test
    public void refusedInitsReachTheListenersAndKeepTheGateClosed() throws Exception {
        // With 1001 the token fetch is refused. The listener gets the server's code and a message
        // that includes the app id, the test-env flag and the server's reply.
        tokenCode = 1001;
        final List<String> results = new ArrayList<>();
        ISUDListenerInitSDK listener = new ISUDListenerInitSDK() {
            @Override
            public void onSuccess() {
                results.add("ok");
            }

            @Override
            public void onFailure(int retCode, String retMsg) {
                results.add(retCode + " " + retMsg);
            }
        };
        new InitRunnable(Header.instance, listener, context, "app1", "key1", false, null, null).run();
        waitFor(() -> !results.isEmpty());
        assertEquals("1001 getSDKToken fail appId=app1 isTestEnv=false  ret_code=1001 bad app", results.get(0));
        // The flag is cleared on refusal, which lets the next InitRunnable start afresh.
        assertFalse(Header.instance.initStarted.get());

        tokenCode = 0;
        // Now the token fetch succeeds but the runtime init is refused, so appInfo stays null and
        // the gate stays closed.
        runtimeInitCode = 20001;
        initSdkExpectingRuntimeFailure(listener, results);
        FakeRuntime runtime = new FakeRuntime();
        final Throwable[] failure = new Throwable[1];
        new app.sysalor.DispatchTask(runtime).createGameHandle(null, new Bundle(), null, new GameCallback() {
            @Override
            public void onGameCreated(engine.GameHandle handle) {
            }

            @Override
            public void onFailure(Throwable error) {
                failure[0] = error;
            }
        });
        assertNotNull(failure[0]);
        assertTrue(runtime.created.isEmpty());
    }

    private void initSdkExpectingRuntimeFailure(ISUDListenerInitSDK listener, List<String> results) throws Exception {
        new InitRunnable(Header.instance, listener, context, "app1", "key1", false, null, null).run();
        // The shared listener already holds the 1001 entry, so a success makes the list two long.
        waitFor(() -> results.size() == 2);
        assertEquals("ok", results.get(1));
        TaskScheduler.service.initSdk("app1", "code1", new InstallTask2(0, TaskScheduler.service));
        assertNotNull(runtimeInits.poll(5, TimeUnit.SECONDS));
        // pendingListeners returning to null shows the runtime init has finished, here by failing,
        // before appInfo is checked.
        waitFor(() -> TaskScheduler.service.pendingListeners == null);
        assertNull(TaskScheduler.appInfo);
    }

    // Job 2: a game run report is kept in sudCrReportEvent.sp until the server answers it (one it
    // did not answer stays for the next flush), then it is sent, signed, and dropped.
    @Test
    public void gameRunReportIsStoredThenFlushed() throws Exception {
        // Reported before any init, so it can only be stored; this gives one entry in
        // sudCrReportEvent.sp.
        runtime.RuntimeCommandHandler early = new runtime.RuntimeCommandHandler();
        early.gameId = "g1";
        early.queue = "game_run";
        TaskScheduler.service.reportGameRun(early);
        android.content.SharedPreferences prefs = PrefsStore.of("sudCrReportEvent.sp").prefs;
        assertEquals(1, prefs.getAll().size());

        initSdk();
        // With HTTP 500 the flush sends the stored report but gets no answer, so the entry is
        // kept.
        reportsFail = true;
        new PackageListFailTask(0, TaskScheduler.service).run();
        assertNotNull(reports.poll(5, TimeUnit.SECONDS));
        assertEquals(1, prefs.getAll().size());

        reportsFail = false;
        // A new report while the old one is still stored: two requests arrive, the new one and the
        // kept one, and only then does the store empty.
        TaskScheduler.service.reportGameRun(new runtime.RuntimeCommandHandler());
        RecordedRequest first = reports.poll(5, TimeUnit.SECONDS);
        // The body's request_id must match the sud-sdk-request-id header.
        assertEquals(new JSONObject(first.getBody().readUtf8()).getString("request_id"), first.getHeader("sud-sdk-request-id"));
        assertFalse(first.getHeader("sud-sdk-signature").isEmpty());
        assertNotNull(reports.poll(5, TimeUnit.SECONDS));
        waitFor(() -> prefs.getAll().isEmpty());
    }

    // Job 3: the game list goes to the listener as the reply's data.
    @Test
    public void gameListArrivesAsTheRepliesData() throws Exception {
        initSdk();
        final String[] data = new String[1];
        // The list request must carry the sdk_token from the init reply and platform 2; the
        // reply's data object is what reaches onSuccess.
        new CoreNotifyTask(Header.instance, ConfigProvider.sdkToken, 0, new ISUDListenerGetMGList() {
            @Override
            public void onSuccess(String dataJson) {
                data[0] = dataJson;
            }

            @Override
            public void onFailure(int retCode, String retMsg) {
                data[0] = "fail " + retCode;
            }
        }).run();
        waitFor(() -> data[0] != null);
        // 11 is the one game in the dispatcher's / reply.
        assertEquals(11, new JSONObject(data[0]).getJSONArray("mg_list").getJSONObject(0).getInt("mg_id"));
        JSONObject sent = new JSONObject(others.poll(5, TimeUnit.SECONDS).getBody().readUtf8());
        assertEquals("sdk-tok", sent.getString("sdk_token"));
        assertEquals(2, sent.getInt("platform"));
    }

    // Job 4: the token is refreshed when it nears expiry; ret_code 42001 makes the SDK init again.
    @Test
    public void tokenIsRefreshedNearExpiryAnd42001InitsAgain() throws Exception {
        initSdk();
        TokenRefreshManager manager = TaskScheduler.tokenHolder.refreshManager;
        manager.startRefresh();
        // Before any refresh, the refresh token is the runtime token tok1.
        assertEquals("tok1", manager.refreshToken);
        // A minute of looper time reaches the refresh of the 120-second token; the request sends
        // tok1 as refresh_token.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        RecordedRequest refresh = refreshes.poll(5, TimeUnit.SECONDS);
        assertEquals("tok1", new JSONObject(refresh.getBody().readUtf8()).getString("refresh_token"));
        // The refresh reply's refresh_token, r2, replaces tok1.
        waitFor(() -> "r2".equals(manager.refreshToken));

        // A report answered with ret_code 42001 makes the SDK run the runtime init again;
        // initCount reaching 2 and token tok2 confirm it.
        reportCode = 42001;
        TaskScheduler.service.reportGameRun(new runtime.RuntimeCommandHandler());
        assertNotNull(reports.poll(5, TimeUnit.SECONDS));
        waitFor(() -> initCount.get() == 2 && "tok2".equals(TaskScheduler.appInfo.token));
    }

    // Job 5: play time goes out as user_duration reports, periodically and at the end.
    @Test
    public void durationIsReportedAsUserDuration() throws Exception {
        initSdk();
        DurationTracker tracker = new DurationTracker(TaskScheduler.appInfo);
        // Set directly so reports go out without further setup.
        tracker.reportEnabled = true;
        // 1000 is the period in ms, so one period of looper time gives the first report, with
        // duration 1000.
        tracker.startDuration("game1", 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        JSONObject periodic = new JSONObject(reports.poll(5, TimeUnit.SECONDS).getBody().readUtf8());
        assertEquals("user_duration", periodic.getString("event"));
        assertEquals("game1", periodic.getString("game_id"));
        assertEquals("acc1", periodic.getString("session_id"));
        assertEquals(1000, periodic.getJSONObject("payload").getLong("duration"));

        // 500 ms more and then reportDuration give the closing report: 1000 + 500 = 1500, with the
        // same run_id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tracker.reportDuration();
        JSONObject last = new JSONObject(reports.poll(5, TimeUnit.SECONDS).getBody().readUtf8());
        assertEquals(1500, last.getJSONObject("payload").getLong("duration"));
        assertEquals(periodic.getString("run_id"), last.getString("run_id"));
        // A second reportDuration after the close sends nothing, and no periodic report follows in
        // the next 5 s.
        tracker.reportDuration();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(reports.poll(300, TimeUnit.MILLISECONDS));
    }

    // Job 6: the SDK log is captured, encrypted and uploaded once per request id.
    @Test
    public void sdkLogIsEncryptedAndUploadedOnce() throws Exception {
        initSdk();
        // Writes a line to the SDK log file so there is known text to upload.
        LogUtils.file("SdkJobsTest", "a line of the sdk log");
        SdkLogRequest request = new SdkLogRequest();
        request.appId = "app1";
        request.mgId = 7;
        request.requestId = "log-1";
        new CoreNotifyTask(11, request).run();
        RecordedRequest upload = others.poll(5, TimeUnit.SECONDS);
        assertEquals("/log/upload", upload.getPath());
        String multipart = upload.getBody().readUtf8();
        assertTrue(multipart.contains("name=\"app_id\"") && multipart.contains("app1"));
        // The logged text must not appear in the multipart body, since the log is sent encrypted.
        assertFalse(multipart.contains("a line of the sdk log"));
        assertNotNull(upload.getHeader("sud-sdk-signature"));
        // The uploaded request id is kept in TechSudMGPGlobal.sp, which is why the second run
        // below with log-1 sends nothing.
        assertEquals("log-1", PrefsStore.of("TechSudMGPGlobal.sp").prefs.getString("key_uploaded_log_id", ""));

        new CoreNotifyTask(11, request).run();
        assertNull(others.poll(300, TimeUnit.MILLISECONDS));
    }
}
