/*
 * Runs the network detection end to end against a local MockWebServer: a dispatcher serves the
 * checker list and the endpoints the checks hit, and detect() feeds the list reply into a
 * DispatchTask. It then polls until the collector delivers one NetworkDetectionResult, whose code
 * and step list each test reads. The dispatcher reads the checkers field only when the list
 * request arrives, so a test must assign it before calling detect(). A test that replaces the
 * dispatcher skips that field entirely.
 */
package app.sysalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import app.config.ConfigProvider;
import app.detection.DetectionCollector;
import app.detection.DetectionStepHolder;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tech.sud.gip.core.network.detection.NetworkDetectionDetail;
import tech.sud.gip.core.network.detection.NetworkDetectionDetailType;
import tech.sud.gip.core.network.detection.NetworkDetectionResult;
import tech.sud.gip.core.network.detection.NetworkDetectionStatus;
import tech.sud.gip.core.network.detection.NetworkDetectionStep;

/**
 * The SDK's network detection against local servers: the checker list is fetched, each HTTP GET,
 * HTTP POST and websocket check runs as a step, and the end reaches INetworkDetectionListener.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkDetectionTest {
    private MockWebServer server;
    private JSONArray checkers;
    /**
     * Filled by the collector's callback; detect() waits until it holds an entry and returns the
     * first, and JUnit's new instance per test starts it empty.
     */
    private final List<NetworkDetectionResult> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                switch (request.getPath()) {
                    case "/checkers":
                        try {
                            // If building the JSON throws, the reply is a 500, so the detection
                            // sees a failed list rather than the dispatcher throwing.
                            return new MockResponse().setBody(new JSONObject().put("ret_code", 0).put("data", checkers).toString());
                        } catch (Exception e) {
                            return new MockResponse().setResponseCode(500);
                        }
                    case "/get":
                        // Any method but GET gets 405, so a checker not sent as GET would fail its
                        // step; the POST endpoint below follows the same rule.
                        return "GET".equals(request.getMethod()) ? new MockResponse().setBody("ok") : new MockResponse().setResponseCode(405);
                    case "/post":
                        return "POST".equals(request.getMethod()) ? new MockResponse().setBody("ok") : new MockResponse().setResponseCode(405);
                    case "/ws":
                        // The upgrade lets the websocket check connect; echoing the close from
                        // onClosing completes the close handshake when the client closes.
                        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                            @Override
                            public void onClosing(WebSocket webSocket, int code, String reason) {
                                webSocket.close(code, reason);
                            }
                        });
                    default:
                        // Unknown paths answer 503, which the failing-check test relies on through
                        // /down.
                        return new MockResponse().setResponseCode(503);
                }
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * One checker entry with the four keys the detection reads: name, protocol, method and url.
     */
    private JSONObject checker(String name, String protocol, String method, String url) throws Exception {
        return new JSONObject().put("name", name).put("protocol", protocol).put("method", method).put("url", url);
    }

    /** Fetches the checker list as the SDK does: its reply goes to the detection's DispatchTask. */
    private NetworkDetectionResult detect() throws Exception {
        DetectionCollector collector = new DetectionCollector(results::add);
        ConfigProvider.requestClient.get(server.url("/checkers").toString(), null, new DispatchTask(collector, new DetectionStepHolder(), 0, false), null);
        // Ten-second deadline; each pass idles the main looper so work posted to it runs, then
        // sleeps 10 ms so the network threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty()) {
            if (System.currentTimeMillis() > end) {
                fail("detection did not complete");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return results.get(0);
    }

    @Test
    public void everyCheckRunsAsAStepAndTheDetectionSucceeds() throws Exception {
        String http = server.url("/").toString();
        // Four checkers yield only three steps: the put checker produces none. The methods GET and
        // post both pass, so method matching does not depend on case.
        checkers = new JSONArray()
                .put(checker("get", "http", "GET", http + "get"))
                .put(checker("post", "http", "post", http + "post"))
                .put(checker("socket", "ws", "", "ws://127.0.0.1:" + server.getPort() + "/ws"))
                .put(checker("no method", "http", "put", http + "get"));

        NetworkDetectionResult result = detect();

        assertEquals(0, result.code);
        assertEquals(3, result.stepList.size());
        for (NetworkDetectionStep step : result.stepList) {
            assertEquals(NetworkDetectionStatus.COMPLETED, step.status);
            assertEquals(0, step.result.code);
        }
        // Steps keep checker order: index 0 is the GET check and index 2 the websocket check.
        NetworkDetectionStep get = result.stepList.get(0);
        assertEquals("http", get.protocol);
        assertEquals("ws", result.stepList.get(2).protocol);
        List<NetworkDetectionDetailType> events = new ArrayList<>();
        for (NetworkDetectionDetail detail : get.detailList) {
            events.add(detail.type);
        }
        // The GET step's details are its call events; CALL_START must come first, while
        // RESPONSE_HEADERS_END is checked only by presence.
        assertEquals(NetworkDetectionDetailType.CALL_START, events.get(0));
        assertTrue(events.toString(), events.contains(NetworkDetectionDetailType.RESPONSE_HEADERS_END));
        // Four requests: the list fetch, GET, POST and the websocket upgrade; the put checker
        // sends nothing.
        assertEquals(4, server.getRequestCount());
    }

    @Test
    public void aFailingCheckEndsTheDetectionAsFailed() throws Exception {
        checkers = new JSONArray().put(checker("down", "http", "get", server.url("/down").toString()));

        NetworkDetectionResult result = detect();

        // /down falls to the default 503, which becomes both the step's result code and the whole
        // detection's code, while the step's status is still COMPLETED.
        assertEquals(503, result.code);
        NetworkDetectionStep step = result.stepList.get(0);
        assertEquals(NetworkDetectionStatus.COMPLETED, step.status);
        assertEquals(503, step.result.code);
    }

    @Test
    public void aCheckerListWithAnErrorCodeFailsWithIt() throws Exception {
        checkers = null;
        // Every path now answers ret_code 1002, so the list reply's ret_code and ret_msg become
        // the result's code and msg, and no step is created.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{\"ret_code\":1002,\"ret_msg\":\"no checkers\"}");
            }
        });

        NetworkDetectionResult result = detect();

        assertEquals(1002, result.code);
        assertEquals("no checkers", result.msg);
        assertTrue(result.stepList.isEmpty());
    }
}
