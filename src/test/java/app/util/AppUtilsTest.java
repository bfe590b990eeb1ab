/*
 * Exercises AppUtils in three jobs, marked in the test comments. The first parses a game package
 * config, writes to the log file and checks whether a context is alive. The second encrypts a log
 * archive and uploads it signed, either directly or from the pending-log folder and its records in
 * a PrefsStore. The third posts AI requests to the URLs in the loaded config. Each test gets a
 * fresh MockWebServer, and setUp resets the ConfigProvider statics these helpers read, because
 * statics persist between tests.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import ai.AiCallback;
import ai.AiResultListener;
import app.config.ConfigProvider;
import app.model.ConfigHolder;
import app.prefs.PrefsStore;
import codec.Digests;
import game.GamePackage;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import tech.sud.logger.LogUtils;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private MockWebServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new MockWebServer();
        server.start();
        // initialized false makes the AI helpers fail until a test sets it. A null config plus a
        // fixed sign key and token give the upload signature a known input.
        ConfigProvider.state.initialized = false;
        ConfigProvider.loadedConfig.value = null;
        ConfigProvider.signKey = "sign-key";
        ConfigProvider.sdkToken = "sdk-token";
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // Job 1: model config, file logging, alive checks.
    @Test
    public void helpersAsTheirCallersUseThem() throws Exception {
        // An mgId above the int range must come through intact, both as a long and as its decimal
        // text.
        GamePackage pkg = AppUtils.parseModelConfig("{\"mgId\":1461227817776713818,\"version\":\"1.2\",\"url\":\"http://h/p.zip\","
                + "\"fNameMd5\":\"abc\",\"fTotalSize\":2048,\"lastUseTimestamp\":77,\"engine\":2}");
        assertEquals(1461227817776713818L, pkg.mgId);
        assertEquals("1461227817776713818", pkg.mgIdText);
        assertEquals("1.2", pkg.version);
        assertEquals(2048, pkg.totalSize);
        assertEquals(2, pkg.engine);

        AppUtils.logMessage("download failed:", "no space", "SudTestTag");
        AppUtils.appendAndLog(new StringBuilder("checkMd5 match:"), "42", "SudTestTag");
        // Both helpers write the tag, a colon and the two parts joined with no space into the
        // first log file.
        String log = new String(Files.readAllBytes(LogUtils.getLogFiles().get(0).toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("SudTestTag: download failed:no space"));
        assertTrue(log.contains("SudTestTag: checkMd5 match:42"));

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        // A wrapper around a live activity counts as alive, and the same wrapper fails after
        // destroy, so the check looks through the wrapper to the activity. The application context
        // has no activity lifecycle and stays alive.
        assertTrue(AppUtils.isContextAlive(new ContextWrapper(activity)));
        controller.pause().stop().destroy();
        assertFalse(AppUtils.isContextAlive(new ContextWrapper(activity)));
        assertTrue(AppUtils.isActivityDestroyed(activity));
        assertTrue(AppUtils.isContextAlive(context));
    }

    @Test
    public void modelConfigMissingAFieldOrEmptyGivesNull() {
        // Null, empty text and a config with only mgId and version all give null rather than a
        // partly filled package.
        assertNull(AppUtils.parseModelConfig(null));
        assertNull(AppUtils.parseModelConfig(""));
        assertNull(AppUtils.parseModelConfig("{\"mgId\":1,\"version\":\"1\"}"));
    }

    // Job 2: encrypt a log archive and upload it, signed.
    @Test
    public void encryptsThenUploadsSignedMultipart() throws Exception {
        File plain = new File(context.getCacheDir(), "log.zip");
        byte[] content = "zip bytes of the log".getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream out = new FileOutputStream(plain)) {
            out.write(content);
        }
        File encrypted = AppUtils.encryptFile(plain, new File(context.getCacheDir(), "req-1"));
        assertNotNull(encrypted);
        try (DataInputStream in = new DataInputStream(new FileInputStream(encrypted))) {
            int keyLength = in.readInt();
            assertEquals(256, keyLength); // RSA-2048 block with the wrapped key
            // The file is the 4-byte key length, the wrapped key and the body: 4 + 256 + 20 = 280
            // bytes here, so the body is exactly as long as the 20-byte plaintext.
            assertEquals(4 + keyLength + content.length, encrypted.length());
        }

        server.enqueue(new MockResponse().setBody("{\"ret_code\":0}"));
        // A ret_code 0 reply makes the upload return true. The multipart body carries app_id,
        // mg_id and the file, with the request id as its filename.
        assertTrue(AppUtils.uploadLogFile(server.url("/log/upload").toString(), "req-1", encrypted, "app-1", "42"));
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        String body = request.getBody().readUtf8();
        assertTrue(body.contains("name=\"app_id\"") && body.contains("app-1"));
        assertTrue(body.contains("name=\"mg_id\"") && body.contains("42"));
        assertTrue(body.contains("filename=\"req-1\""));
        assertEquals("req-1", request.getHeader("sud-sdk-request-id"));
        // The signature header is the hex HMAC-SHA1, keyed with the sign key, over the request id,
        // app id, the literal 2 and the SDK token joined by '&'.
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("sign-key".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String expected = Digests.toHex(mac.doFinal("req-1&app-1&2&sdk-token".getBytes(StandardCharsets.UTF_8)), false);
        assertEquals(expected, request.getHeader("sud-sdk-signature"));

        // A 500 reply makes the same upload return false.
        server.enqueue(new MockResponse().setResponseCode(500));
        assertFalse(AppUtils.uploadLogFile(server.url("/log/upload").toString(), "req-1", encrypted, "app-1", "42"));
    }

    // Job 2: pending logs recorded in TechSudMGPCLog.sp go to the configured upload URL.
    @Test
    public void pendingLogsAreUploadedDroppedOrKept() throws Exception {
        // The pending-log upload takes its URL from the loaded config's logReportCfg.
        ConfigHolder config = new ConfigHolder();
        config.logReportCfg = new ConfigHolder.LogReportCfg();
        config.logReportCfg.uploadUrl = server.url("/log/upload").toString();
        ConfigProvider.loadedConfig.value = config;

        File root = new File(context.getFilesDir(), "sud/mgp/clog");
        root.mkdirs();
        // Three files: one whose upload succeeds, one whose upload fails, and one whose record has
        // no requestId.
        File sent = writeLog(root, "req-ok");
        File kept = writeLog(root, "req-fail");
        File dirty = writeLog(root, "no-record");
        PrefsStore store = PrefsStore.of("TechSudMGPCLog.sp");
        store.putString("req-ok", record("req-ok", sent), true);
        store.putString("req-fail", record("req-fail", kept), true);
        store.putString("no-record", "{\"filePath\":\"" + dirty.getAbsolutePath() + "\"}", true);

        // Only the req-ok request id gets ret_code 0; every other request gets 503.
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return "req-ok".equals(request.getHeader("sud-sdk-request-id"))
                        ? new MockResponse().setBody("{\"ret_code\":0}") : new MockResponse().setResponseCode(503);
            }
        });
        AppUtils.uploadPendingLogs(root);

        // Two requests: the record without requestId is never uploaded, and its file and record
        // are deleted. The uploaded file and its record are removed, while the failed one stays
        // with its record and keeps hasPendingLogs true.
        assertEquals(2, server.getRequestCount());
        assertFalse(sent.exists());
        assertFalse(store.prefs.contains("req-ok"));
        assertFalse(dirty.exists());
        assertFalse(store.prefs.contains("no-record"));
        assertTrue(kept.exists());
        assertTrue(store.prefs.contains("req-fail"));
        assertTrue(AppUtils.hasPendingLogs);
    }

    @Test
    public void anEmptyLogFolderClearsTheRecordsAndThePendingFlag() {
        PrefsStore store = PrefsStore.of("TechSudMGPCLog.sp");
        // A record with no file behind it plus a set flag; an empty folder must clear both without
        // sending a request.
        store.putString("stale", "{\"requestId\":\"stale\"}", true);
        AppUtils.hasPendingLogs = true;
        File root = new File(context.getFilesDir(), "sud/mgp/clog-empty");
        root.mkdirs();
        AppUtils.uploadPendingLogs(root);
        assertTrue(store.prefs.getAll().isEmpty());
        assertFalse(AppUtils.hasPendingLogs);
        assertEquals(0, server.getRequestCount());
    }

    // Job 3: AI requests, streamed and plain, to the configured URLs.
    @Test
    public void aiRequestsStreamLinesAndReturnReplies() throws Exception {
        // Past the init gate, with both AI URLs pointing at the same local server.
        ConfigProvider.state.initialized = true;
        ConfigHolder config = new ConfigHolder();
        config.modelApiCfg = new ConfigHolder.ModelApiCfg();
        config.modelApiCfg.sseUrl = server.url("/ai/sse").toString();
        config.modelApiCfg.aiNormalUrl = server.url("/ai/normal").toString();
        ConfigProvider.loadedConfig.value = config;

        // Two SSE lines in one body; the listener must get each line once, without its newline.
        server.enqueue(new MockResponse().setBody("data: {\"text\":\"he\"}\ndata: {\"text\":\"llo\"}\n"));
        List<String> lines = new ArrayList<>();
        AiResultListener listener = lines::add;
        // The JSON goes unchanged to sseUrl with the sud_log_level_key header, and the lines
        // arrive asynchronously, hence waitFor.
        AppUtils.postAiRequest("{\"request_id\":\"r1\",\"event\":\"chat\"}", listener);
        RecordedRequest sse = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/ai/sse", sse.getPath());
        assertEquals("{\"request_id\":\"r1\",\"event\":\"chat\"}", sse.getBody().readUtf8());
        assertEquals("sud_log_level_value_headers", sse.getHeader("sud_log_level_key"));
        waitFor(() -> lines.size() == 2);
        assertEquals(Arrays.asList("data: {\"text\":\"he\"}", "data: {\"text\":\"llo\"}"), lines);

        // A plain reply reaches onSuccess as the raw body text.
        server.enqueue(new MockResponse().setBody("{\"ret_code\":0,\"answer\":\"hi\"}"));
        List<String> replies = new ArrayList<>();
        // The request keeps only a weak reference to its callback: the caller holds it.
        AiCallback callback = new AiCallback() {
            @Override
            public void onSuccess(String data) {
                replies.add(data);
            }

            @Override
            public void onFailure(int retCode, String retMsg) {
                replies.add(retCode + ":" + retMsg);
            }
        };
        AppUtils.postAiRequestWithCallback("{\"request_id\":\"r2\"}", callback);
        assertEquals("/ai/normal", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        waitFor(() -> replies.size() == 1);
        assertEquals("{\"ret_code\":0,\"answer\":\"hi\"}", replies.get(0));
    }

    // Job 3: the SDK-init gate.
    @Test
    public void aiRequestsBeforeSdkInitFailWith10103() throws Exception {
        // Without init, postAiRequest answers synchronously, since results is read right after the
        // call, with a JSON error that echoes the request_id.
        List<String> results = new ArrayList<>();
        AppUtils.postAiRequest("{\"request_id\":\"r1\"}", results::add);
        JSONObject result = new JSONObject(results.get(0));
        assertEquals(-10103, result.getInt("ret_code"));
        assertEquals("r1", result.getString("request_id"));
        assertEquals("Please call initSDK first successfully", result.getString("ret_msg"));

        List<String> failures = new ArrayList<>();
        // The request keeps only a weak reference to its callback: the caller holds it.
        AiCallback callback = new AiCallback() {
            @Override
            public void onSuccess(String data) {
                failures.add(data);
            }

            @Override
            public void onFailure(int retCode, String retMsg) {
                failures.add(retCode + ":" + retMsg);
            }
        };
        AppUtils.postAiRequestWithCallback("{\"request_id\":\"r2\"}", callback);
        // The main looper is idled so anything posted there runs before the check; neither form
        // sends a request to the server.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("-10103:Please call initSDK first successfully"), failures);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void aiRequestWithoutConfiguredUrlFails() {
        // Initialized but with an empty ConfigHolder, so the missing sse URL is reported in the
        // result text.
        ConfigProvider.state.initialized = true;
        ConfigProvider.loadedConfig.value = new ConfigHolder();
        List<String> results = new ArrayList<>();
        AppUtils.postAiRequest("{\"request_id\":\"r1\"}", results::add);
        assertTrue(results.get(0).contains("model_api_cfg sse url is null"));
    }

    /**
     * The content only needs to exist so the upload and deletion checks have a file to act on.
     */
    private static File writeLog(File root, String name) throws Exception {
        File file = new File(root, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("encrypted " + name).getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /**
     * A pending-log record as stored in TechSudMGPCLog.sp: app id, mg id, request id and the
     * file's absolute path; the tests key it by request id.
     */
    private static String record(String requestId, File file) throws Exception {
        return new JSONObject().put("appId", "app-1").put("mgId", 42L).put("requestId", requestId)
                .put("filePath", file.getAbsolutePath()).toString();
    }

    /**
     * Polls for up to 15 s, idling the main looper between sleeps; on timeout it returns quietly,
     * and the next assertion reports the failure.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
