/*
 * Drives HttpClientImpl through _send and _abort, using a real OkHttpClient against a
 * MockWebServer on loopback. The tests then wait on EngineCalls for the callbacks the client makes
 * from its worker threads. Every callback carries the request's tag as its first argument. The
 * tests cover the callback sequence and a chunked body, the error codes for refused connections
 * and timeouts, the limit of ten running requests with a queue behind it, aborts, and the request
 * pool's retry of rejected tasks.
 */
package com.cocos.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import engine.EngineCalls;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * XHR as the engine runs it: it takes the client from ModuleHttpClientJNI._GetInstance() and calls
 * _send/_abort; the answers come back through the ModuleHttpClientJNI natives.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientJobTest extends EngineJobTest {
    private MockWebServer server;
    private HttpClientImpl client;
    private final OkHttpClient okHttp = new OkHttpClient.Builder().cookieJar(new StaticCookieJar()).build();

    @Before
    public void setUp() throws Exception {
        EngineCalls.clear();
        server = new MockWebServer();
        // Port 0 takes any free port on loopback, so runs never collide on a fixed port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        Method getInstance = ModuleHttpClientJNI.class.getDeclaredMethod("_GetInstance");
        getInstance.setAccessible(true);
        // _GetInstance is static, hence invoke(null). The result is cast to HttpClientImpl so the
        // tests can reach taskPool.
        client = (HttpClientImpl) getInstance.invoke(null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Rebuilds a response body from its progress calls. Index 3 holds a buffer and index 4 the
     * number of valid bytes in it, so only that prefix is copied, and calls with a null buffer or
     * a zero length are skipped. For example, an 8192-byte buffer with a length of 5000 adds 5000
     * bytes.
     */
    private static byte[] joinChunks(List<Object[]> progress) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object[] p : progress) {
            if (p[3] != null && (long) p[4] > 0) {
                out.write((byte[]) p[3], 0, (int) (long) p[4]);
            }
        }
        return out.toByteArray();
    }

    @Test
    public void getAndPostReachTheServerAndStreamTheResponseToTheEngine() throws Exception {
        byte[] big = new byte[5000];
        // Byte values cycle from 0 to 255, so a dropped, repeated or reordered chunk shows up in
        // the comparison.
        for (int i = 0; i < big.length; i++) big[i] = (byte) i;
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(big)).addHeader("X-Game", "a"));
        server.enqueue(new MockResponse().setResponseCode(201).setBody("made"));

        client._send(okHttp, 7L, "GET", server.url("/get").toString(), 5000, new String[]{"X-Req", "1"}, null);
        // Callbacks arrive from other threads, so this blocks for up to ten seconds until the
        // first content call is recorded.
        List<Object[]> content = EngineCalls.await("nativeOnResponseContent", 1, 10000);
        assertEquals(7L, content.get(0)[0]);
        assertEquals(7L, EngineCalls.of("nativeOnRequestStart").get(0)[0]);
        Object[] start = EngineCalls.of("nativeOnResponseStart").get(0);
        assertEquals(server.url("/get").toString(), start[1]);
        assertEquals(200, start[2]);
        List<String> headers = java.util.Arrays.asList((String[]) start[4]);
        // Header names arrive lower-cased in a flat name/value array, so each value sits right
        // after its name.
        assertEquals("a", headers.get(headers.indexOf("x-game") + 1));
        assertArrayEquals(big, joinChunks(EngineCalls.of("nativeOnResponseProgress")));
        RecordedRequest get = server.takeRequest();
        assertEquals("GET", get.getMethod());
        assertEquals("1", get.getHeader("X-Req"));

        client._send(okHttp, 8L, "POST", server.url("/post").toString(), 5000,
                new String[]{"Content-Type", "application/json"}, "{\"a\":1}".getBytes());
        EngineCalls.await("nativeOnResponseContent", 2, 10000);
        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        assertEquals("{\"a\":1}", post.getBody().readUtf8());
        assertTrue(post.getHeader("Content-Type").startsWith("application/json"));
        assertEquals(201, EngineCalls.of("nativeOnResponseStart").get(1)[2]);
    }

    @Test
    public void refusedConnectionAndTimeoutReportTheirErrorCodes() throws Exception {
        String refused = server.url("/").toString();
        // Shutting the server down leaves a URL with no listener, so the connection is refused.
        // That failure carries status 0 and error code -1.
        server.shutdown();
        client._send(okHttp, 1L, "GET", refused, 2000, null, null);
        Object[] failure = EngineCalls.await("nativeOnResponseFailure", 1, 10000).get(0);
        assertEquals(1L, failure[0]);
        assertEquals(0, failure[1]);
        assertEquals(-1, failure[3]);

        MockWebServer slow = new MockWebServer();
        slow.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            // NO_RESPONSE keeps the connection open without answering, so the 300 ms timeout
            // expires and error code 1 is reported.
            slow.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
            client._send(okHttp, 2L, "GET", slow.url("/").toString(), 300, null, null);
            Object[] timeout = EngineCalls.await("nativeOnResponseFailure", 2, 10000).get(1);
            assertEquals(2L, timeout[0]);
            assertEquals(1, timeout[3]);
        } finally {
            slow.shutdown();
        }
    }

    @Test
    public void requestsPastTheTenRunningWaitAndAnAbortedWaitingOneIsReported() throws Exception {
        // Eleven responses, each delayed 300 ms, keep the first ten requests busy long enough for
        // the eleventh to wait in the queue.
        for (int i = 0; i < 11; i++) {
            server.enqueue(new MockResponse().setBody("x").setHeadersDelay(300, TimeUnit.MILLISECONDS));
        }
        for (long tag = 1; tag <= 11; tag++) {
            client._send(okHttp, tag, "GET", server.url("/" + tag).toString(), 5000, null, null);
        }
        // The aborted eleventh request is reported with "abort" and code 2 and never reaches the
        // server. That is why the server counts only ten requests and only one failure is
        // recorded.
        client._abort(11L);
        Object[] abort = EngineCalls.await("nativeOnResponseFailure", 1, 5000).get(0);
        assertEquals(11L, abort[0]);
        assertEquals("abort", abort[2]);
        assertEquals(2, abort[3]);
        EngineCalls.await("nativeOnResponseContent", 10, 10000);
        assertEquals(1, EngineCalls.of("nativeOnResponseFailure").size());
        assertEquals(10, server.getRequestCount());
    }

    @Test
    public void anAbortedRunningRequestEndsWithOneFailureAndNoContent() throws Exception {
        server.enqueue(new MockResponse().setBody("late").setHeadersDelay(300, TimeUnit.MILLISECONDS));
        client._send(okHttp, 5L, "GET", server.url("/slow").toString(), 5000, null, null);
        EngineCalls.await("nativeOnRequestStart", 1, 5000);
        client._abort(5L);
        Object[] failure = EngineCalls.await("nativeOnResponseFailure", 1, 5000).get(0);
        assertEquals(5L, failure[0]);
        // The sleep outlasts the 300 ms header delay, so a late response would have had time to
        // record a second failure or content. The short await gives it one more chance.
        Thread.sleep(400);
        EngineCalls.await("nativeOnResponseFailure", 1, 100);
        assertEquals(1, EngineCalls.of("nativeOnResponseFailure").size());
        assertEquals(0, EngineCalls.of("nativeOnResponseContent").size());
        assertTrue(client.taskPool.requests.isEmpty());
        assertTrue(client.taskPool.futures.isEmpty());
    }

    @Test
    public void aTaskRejectedByTheFullPoolIsRetriedFromTheMainLooper() throws Exception {
        RequestManager manager = client.taskPool;
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch ran = new CountDownLatch(12);
        // A hand-made request entry for tag 42 gives the retried task a tag under which it ends up
        // in futures.
        manager.requests.put(42L, null);
        // Twelve tasks that block on release are more than the pool accepts at once. The assertion
        // after the loop shows that nothing has been filed in futures yet.
        for (int i = 0; i < 12; i++) {
            manager.executor.execute(new FutureTask<Void>(() -> {
                release.await();
                ran.countDown();
                return null;
            }));
        }
        assertTrue(manager.futures.isEmpty());
        release.countDown();
        long end = System.currentTimeMillis() + 5000;
        // Idling the main looper in 20 ms slices lets rejected tasks be resubmitted as pool
        // threads free up. The loop ends once all twelve have run, or after five seconds.
        while (ran.getCount() > 0 && System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertEquals(0, ran.getCount());
        assertTrue(manager.futures.get(42L) instanceof FutureTask);
        // Removing the hand-made entries leaves the pool of the shared client empty for later
        // tests.
        manager.requests.remove(42L);
        manager.futures.remove(42L);
    }
}
