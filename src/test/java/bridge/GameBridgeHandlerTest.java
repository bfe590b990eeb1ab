/*
 * Feeds game states into FsmProxy's MgStateHandler and checks each handler's reply and side
 * effects. send() picks a state by its index in MgStateHandler.STATES and collects the answer in a
 * Reply. The App double records what the handlers forward to the app's ISUDFSMMG listener. Some
 * handlers answer from proxy fields a test sets first, such as loadingViewModel, largeModelSession
 * or engine. Others answer from static config in ConfigProvider and SUD_GIP, which tearDown resets
 * because it outlives each test.
 */
package bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.FrameLayout;

import app.ai.LargeModelSession;
import app.config.ConfigProvider;
import app.engine.Engine1Runtime;
import app.fsm.FsmProxy;
import app.loading.LoadingViewModel;

import callbacks.AiRequestCallback;
import callbacks.PlayerCallback;
import callbacks.ResultSink;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import engine.DebugFlags;

import settings.ConfigManager;

import remote.ConfigHolder;

import tech.sud.gip.asr.base.a_2;
import tech.sud.gip.core.GameInfo;
import tech.sud.gip.core.ISUDFSMMG;
import tech.sud.gip.core.ISUDFSMStateHandle;
import tech.sud.gip.core.SUD_GIP;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * A game's states sent through the state machine (MgStateHandler.dispatch) to the bridge
 * handlers, and the replies they give back.
 */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeHandlerTest {

    /** The sink of one game message: what the handler replied. */
    static final class Reply implements ResultSink {
        /**
         * Each field keeps the last payload passed; null means that side was never called, which
         * the reload test uses to see that no reply was given.
         */
        String success;
        String failure;

        @Override
        public void success(String dataJson) {
            success = dataJson;
        }

        @Override
        public void failure(String dataJson) {
            failure = dataJson;
        }
    }

    /** The app's listener: records what reaches it, and answers view info and config itself. */
    static final class App implements ISUDFSMMG {
        /**
         * Records what reached the app, in order, as short text so tests can use contains.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onGameLog(String dataJson) {
            calls.add("log " + dataJson);
        }

        @Override
        public void onGameStarted() {
            calls.add("started");
        }

        /**
         * Answers with a new code, which state 8 must hand back to the game unchanged.
         */
        @Override
        public void onExpireCode(ISUDFSMStateHandle handle, String dataJson) {
            calls.add("expire " + dataJson);
            handle.success("{\"code\":\"new\"}");
        }

        @Override
        public void onGetGameViewInfo(ISUDFSMStateHandle handle, String dataJson) {
            calls.add("viewInfo");
            handle.success("{\"view_size\":{\"width\":720}}");
        }

        @Override
        public void onGetGameCfg(ISUDFSMStateHandle handle, String dataJson) {
            // Answers with a failure so state 5 can be seen passing a failure through.
            calls.add("cfg");
            handle.failure("{\"ret_code\":1}");
        }

        @Override
        public void onGameStateChange(ISUDFSMStateHandle handle, String state, String dataJson) {
            calls.add("state " + state + " " + dataJson);
            handle.success("{}");
        }
    }

    private Activity activity;
    private FrameLayout container;
    private App app;
    private FsmProxy proxy;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        app = new App();
        // User u1, room r1, mg id 1001 and code1 come back in the ids reply of state 6.
        proxy = new FsmProxy(activity, container, "u1", "r1", 1001L, "code1", app);
    }

    @After
    public void tearDown() {
        // These statics outlive the test instance; leaving them set would change later tests.
        DebugFlags.enabled = false;
        a_2.recognizer = null;
        SUD_GIP.getCfg().getAdvancedConfigMap().clear();
        ConfigProvider.config = null;
    }

    private Reply send(int id, String dataJson) {
        Reply reply = new Reply();
        // Indexes are positions in STATES, so reordering that array changes which handler each
        // test reaches.
        proxy.stateHandler.dispatch(MgStateHandler.STATES[id], dataJson, reply);
        return reply;
    }

    @Test
    public void netTypeVibrateStoredStateAndGameLog() throws Exception {
        // State 0 answers with ret_code 0 and a net_type field.
        JSONObject net = new JSONObject(send(0, "{}").success);
        assertEquals(0, net.getInt("ret_code"));
        assertTrue(net.has("net_type"));

        // State 9 vibrates for the given milliseconds and fails when milliseconds is absent.
        assertNotNull(send(9, "{\"milliseconds\":40}").success);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(40L, shadowOf(vibrator).getMilliseconds());
        assertNotNull(send(9, "{}").failure);

        // State 12 returns the last data the app sent for the named state, {} for a state never
        // sent, and fails when no state is named.
        proxy.notifyStateChange("app_common_self_in", "{\"is_in\":true}", null);
        assertEquals("{\"is_in\":true}", send(12, "{\"state\":\"app_common_self_in\"}").success);
        assertEquals("{}", send(12, "{\"state\":\"app_common_never_sent\"}").success);
        assertNotNull(send(12, "{}").failure);

        // State 18 forwards the raw game data to onGameLog.
        assertNotNull(send(18, "{\"msg\":\"hi\"}").success);
        assertEquals("log {\"msg\":\"hi\"}", app.calls.get(0));
    }

    @Test
    public void viewInfoConfigIdsSelfInfoExpireAndSdkInfo() throws Exception {
        // States 3 and 5 pass the app's own success and failure text through unchanged.
        assertEquals("{\"view_size\":{\"width\":720}}", send(3, "{}").success);
        assertEquals("{\"ret_code\":1}", send(5, "{}").failure);
        // each timed call is recorded at its start and again, closed, at its reply
        assertEquals(4, proxy.timingRecords.size());
        assertTrue(proxy.timingRecords.get(3).endTime >= proxy.timingRecords.get(3).startTime);

        ConfigProvider.appId = "app9";
        // mg_id_str is 1001L as decimal text, app_id comes from ConfigProvider.appId, and
        // bundle_id is the package name.
        JSONObject ids = new JSONObject(send(6, "{}").success);
        assertEquals("u1", ids.getString("user_id"));
        assertEquals("r1", ids.getString("room_id"));
        assertEquals("1001", ids.getString("mg_id_str"));
        assertEquals("code1", ids.getString("code"));
        assertEquals("app9", ids.getString("app_id"));
        assertEquals(activity.getPackageName(), ids.getString("bundle_id"));

        proxy.largeModelSession = new LargeModelSession();
        // State 7 stores the name on the large-model session and forwards the data to the app as
        // the mg_common_game_player_self_info state.
        assertNotNull(send(7, "{\"uid\":\"u1\",\"name\":\"Ann\"}").success);
        assertEquals("Ann", proxy.largeModelSession.userName);
        assertTrue(app.calls.contains("state mg_common_game_player_self_info {\"uid\":\"u1\",\"name\":\"Ann\"}"));

        assertEquals("{\"code\":\"new\"}", send(8, "{}").success);

        // before any config is loaded the api config is empty
        ConfigProvider.config = null;
        assertEquals(0, new JSONObject(send(15, "{}").success).getJSONObject("mg_api_cfg").length());
        ConfigManager manager = new ConfigManager();
        ConfigHolder holder = new ConfigHolder();
        holder.mgApiConfig = "{\"ai\":1}";
        manager.holder = holder;
        ConfigProvider.config = manager;
        // mg_api_cfg is parsed from the holder's mgApiConfig text, and game_login_url is empty
        // when none is set.
        JSONObject info = new JSONObject(send(15, "{}").success);
        assertEquals("2.0.0.1288", info.getString("sdk_version"));
        assertEquals(1, info.getJSONObject("mg_api_cfg").getInt("ai"));
        assertEquals("", info.getString("game_login_url"));
        // dynamic config must be JSON object text, or the whole reply fails
        proxy.stateHandler.dynamicConfig = "not json";
        assertNotNull(send(15, "{}").failure);
    }

    @Test
    public void loadStartedPercentCompletedAndStartedReachTheLoadingView() {
        // The loading view becomes the container's only child before loading starts.
        LoadingViewModel loading = new LoadingViewModel(activity);
        proxy.loadingViewModel = loading;
        proxy.loadingView = loading.view;
        container.addView(loading.view);

        assertNotNull(send(10, "{}").success);
        assertNotNull(send(17, "{\"percent\":40}").success);
        // The text shows the game's percent, while the bar holds its own value, 91 here, and
        // loadStats reports that bar value.
        assertEquals("40/100", loading.percentText.getText().toString());
        assertEquals(91, loading.progressBar.getProgress());
        assertTrue(proxy.percentReceived);
        assertTrue(proxy.loadStats.reports.get(0).contains("loadGamePercent progress:91"));

        // State 13 marks the game loaded, finishes loadStats with error code 0 and removes the
        // loading view.
        assertNotNull(send(13, "{}").success);
        assertTrue(proxy.loaded);
        assertTrue(proxy.loadStats.finished);
        assertEquals(0, proxy.loadStats.error.code);
        assertEquals(0, container.getChildCount());

        // State 14 forwards onGameStarted to the app.
        assertNotNull(send(14, "{}").success);
        assertTrue(app.calls.contains("started"));
    }

    @Test
    public void aiRequestsAndSpeechSessions() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        // Initialized with both AI URLs on the local server; the queued replies serve the SSE call
        // first and then a 500 for the plain call.
        ConfigProvider.state.initialized = true;
        app.model.ConfigHolder config = new app.model.ConfigHolder();
        config.modelApiCfg = new app.model.ConfigHolder.ModelApiCfg();
        config.modelApiCfg.sseUrl = server.url("/ai/sse").toString();
        config.modelApiCfg.aiNormalUrl = server.url("/ai/normal").toString();
        ConfigProvider.loadedConfig.value = config;
        server.enqueue(new MockResponse().setBody("data: {\"text\":\"hi\"}\n"));
        server.enqueue(new MockResponse().setResponseCode(500));
        try {
            // the game is answered at once; the AI reply reaches it later as an app state
            assertNotNull(send(4, "{\"request_id\":\"r1\"}").success);
            assertEquals("/ai/sse", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            // The streamed line is stored in stateMap under AiRequestCallback.STATE once it
            // arrives.
            waitFor(() -> proxy.stateHandler.stateMap.containsKey(AiRequestCallback.STATE));
            assertEquals("data: {\"text\":\"hi\"}", proxy.stateHandler.stateMap.get(AiRequestCallback.STATE));

            // State 2 uses the plain URL, and the 500 reaches the game as a PlayerCallback state
            // whose ret_code is 500.
            assertNotNull(send(2, "{\"request_id\":\"r2\"}").success);
            assertEquals("/ai/normal", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            waitFor(() -> proxy.stateHandler.stateMap.containsKey(PlayerCallback.STATE));
            assertEquals(500, new JSONObject(proxy.stateHandler.stateMap.get(PlayerCallback.STATE)).getInt("ret_code"));
        } finally {
            server.shutdown();
            // Resetting the statics in finally keeps a failed assertion from leaking them into
            // other tests.
            ConfigProvider.state.initialized = false;
            ConfigProvider.loadedConfig.value = null;
        }

        // The recognizer reports how many bytes it got. After state 11 opens, 10 bytes are pushed
        // and state 11 closes, and the stored result says 10, so all pushed bytes reach it.
        a_2.recognizer = audio -> "heard " + audio.length + " bytes";
        send(11, "{\"is_open\":true}");
        assertNotNull(proxy.asrSession);
        byte[] pcm = "0123456789".getBytes(StandardCharsets.US_ASCII);
        proxy.pushAudio(ByteBuffer.wrap(pcm), pcm.length);
        assertNotNull(send(11, "{\"is_open\":false}").success);
        JSONObject asr = new JSONObject(proxy.stateHandler.stateMap.get(a_2.STATE_RESULT));
        assertEquals("heard 10 bytes", asr.getString("text"));

        LargeModelSession session = new LargeModelSession();
        proxy.largeModelSession = session;
        // State 16 reads isOpen, unlike state 11's is_open. Opening hangs the proxy's
        // llmAsrListener on the session, so recognized text becomes a stored state, and closing
        // detaches it.
        send(16, "{\"isOpen\":true}");
        assertSame(proxy.llmAsrListener, session.listener);
        session.onRecognized("hello");
        assertTrue(proxy.stateHandler.stateMap.get(game.LlmAsrListener.STATE).contains("hello"));
        send(16, "{\"isOpen\":false}");
        assertNull(session.listener);
    }

    @Test
    public void reloadAttachesAFreshLoadingViewUnlessBlocked() {
        proxy.engine = new Engine1Runtime();
        proxy.gameInfo = new GameInfo();
        proxy.loaded = true;
        // Reloading a loaded game with engine and gameInfo set makes loaded false and leaves a
        // fresh loading view, with state 3, as the only child. The game gets no reply yet.
        Reply reply = send(1, "{}");
        assertFalse(proxy.loaded);
        assertEquals(1, container.getChildCount());
        assertSame(proxy.loadingViewModel.view, container.getChildAt(0));
        assertEquals(3, proxy.loadingViewModel.state);
        assertNull(reply.success);

        // With block_common_game_reload set, the reload is answered at once and forwarded to the
        // app as a state change, and no second loading view is added.
        SUD_GIP.getCfg().getAdvancedConfigMap().put("block_common_game_reload", "true");
        assertNotNull(send(1, "{}").success);
        assertTrue(app.calls.contains("state mg_common_game_reload {}"));
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void debugModeTurnsOnAndOff() {
        Reply on = new Reply();
        proxy.stateHandler.dispatch(MgStateHandler.STATE_DEBUG_MODE, "{\"debug\":true}", on);
        assertNotNull(on.success);
        assertTrue(DebugFlags.enabled);
        // A debug state without debug fails and leaves the flag as it was.
        Reply bad = new Reply();
        proxy.stateHandler.dispatch(MgStateHandler.STATE_DEBUG_MODE, "{}", bad);
        assertNotNull(bad.failure);
        assertTrue(DebugFlags.enabled);
        proxy.stateHandler.dispatch(MgStateHandler.STATE_DEBUG_MODE, "{\"debug\":false}", new Reply());
        assertFalse(DebugFlags.enabled);
    }

    /**
     * Polls for up to 5 s, idling the main looper between sleeps; on timeout the following
     * assertion reports the failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
