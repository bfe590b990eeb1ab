/*
 * Runs downloads against a local MockWebServer on a free port, with a downloads folder in the
 * cache directory. newClient builds a DownloadClientJNI for a new handle and idles the main looper
 * before returning it. download sends the call id both as the identifier and as an X-Call header.
 * Results arrive from worker threads, so tests wait with EngineCalls.await before reading any
 * arguments. In success callbacks, index 0 is the pointer, 1 the call id, 2 the URL, 3 the file
 * path and 4 the status; failures carry a code at 2 and a message at 3.
 */
package com.cocos.game;

import static com.cocos.game.EngineSide.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import engine.EngineCalls;
import engine.GameEngine;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Downloads as the engine runs them: it builds a DownloadClientJNI for the game system and calls
 * _download/_abort/_cancelAllRequest; results come back through the DownloadClientJNI natives.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest extends EngineJobTest {
    /**
     * Handed to the client, and expected back unchanged as the first argument of every callback.
     */
    private static final long PTR = 0x77;
    private MockWebServer server;
    private File cacheDir;

    @Before
    public void setUp() throws Exception {
        GameEngine.reset();
        server = new MockWebServer();
        // Port 0 lets the system choose a free port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        cacheDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "downloads");
        cacheDir.mkdirs();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private DownloadClientJNI newClient(int maxSize) {
        CocosGameHandleBase handle = EngineSide.newHandle();
        DownloadClientJNI client = new DownloadClientJNI(handle.gameSystem, PTR, cacheDir.getAbsolutePath(), maxSize);
        // Runs anything the client posted to the main looper during construction before a download
        // is started.
        shadowOf(Looper.getMainLooper()).idle();
        return client;
    }

    /**
     * The lowercase hex MD5 of the URL; the expected cache file name is this hex followed by
     * ".tmp".
     */
    private static String md5Hex(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static void download(DownloadClientJNI client, String call, String url, long timeout) {
        // The header array holds name and value pairs, so the server sees X-Call set to the call
        // id.
        call(client, "_download", call, url, new String[]{"X-Call", call}, timeout, "");
    }

    @Test
    public void downloadsTheFileIntoTheCacheWithProgressAndSuccess() throws Exception {
        byte[] body = new byte[6000];
        // A repeating byte pattern, so a file that is truncated or written out of order fails the
        // byte comparison.
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 7);
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(body)));
        DownloadClientJNI client = newClient(Integer.MAX_VALUE);
        String url = server.url("/game/pkg.bin").toString();

        download(client, "c1", url, 5000);

        // Waits up to 10 seconds for one success before reading it.
        Object[] success = EngineCalls.await("nativeOnDownloadSuccess", 1, 10000).get(0);
        assertEquals(PTR, success[0]);
        assertEquals("c1", success[1]);
        assertEquals(url, success[2]);
        assertEquals(200, success[4]);
        File file = new File((String) success[3]);
        assertEquals(new File(cacheDir, md5Hex(url) + ".tmp"), file);
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        assertEquals("c1", EngineCalls.of("nativeOnDownloadHeaders").get(0)[1]);
        List<Object[]> progress = EngineCalls.of("nativeOnDownloadProgress");
        // The first progress report has 0 bytes written and the last has 6000 written of 6000
        // total.
        assertEquals(0L, progress.get(0)[2]);
        assertEquals(6000L, progress.get(progress.size() - 1)[2]);
        assertEquals(6000L, progress.get(progress.size() - 1)[3]);
        assertEquals("c1", server.takeRequest().getHeader("X-Call"));
    }

    @Test
    public void notFoundTooLargeAndTimeoutFailWithTheirCodes() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        // The maximum size is 10 bytes. The 404 fails on its status code, while the later 19-byte
        // body exceeds the limit and fails with a message instead.
        DownloadClientJNI client = newClient(10);
        download(client, "missing", server.url("/missing").toString(), 5000);
        Object[] notFound = EngineCalls.await("nativeOnDownloadFailure", 1, 10000).get(0);
        assertEquals("missing", notFound[1]);
        assertEquals(404, notFound[2]);

        server.enqueue(new MockResponse().setBody("more than ten bytes"));
        download(client, "big", server.url("/big").toString(), 5000);
        Object[] tooBig = EngineCalls.await("nativeOnDownloadFailure", 2, 10000).get(1);
        assertEquals("big", tooBig[1]);
        assertEquals("exceed max file size", tooBig[3]);

        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        // The server never answers, so the 300 ms timeout fails the call with code -1001.
        download(client, "slow", server.url("/slow").toString(), 300);
        Object[] timeout = EngineCalls.await("nativeOnDownloadFailure", 3, 10000).get(2);
        assertEquals("slow", timeout[1]);
        assertEquals(-1001, timeout[2]);
    }

    @Test
    public void abortReportsAWaitingDownloadAndCancelAllSilencesTheRest() throws Exception {
        for (int i = 0; i < 12; i++) {
            // Headers are held back for 2 seconds, so all twelve requests are still running or
            // queued when the abort arrives.
            server.enqueue(new MockResponse().setBody("x").setHeadersDelay(2000, TimeUnit.MILLISECONDS));
        }
        DownloadClientJNI client = newClient(Integer.MAX_VALUE);
        for (int i = 1; i <= 12; i++) {
            download(client, "d" + i, server.url("/" + i).toString(), 5000);
        }
        // Aborting d11 while it waits reports a failure with the message "abort".
        call(client, "_abort", "d11");
        Object[] abort = EngineCalls.await("nativeOnDownloadFailure", 1, 5000).get(0);
        assertEquals("d11", abort[1]);
        assertEquals("abort", abort[3]);

        // Cancel-all empties both the pending and the running maps, and later produces no success
        // and no further failure, even after the delayed responses would have arrived.
        call(client, "_cancelAllRequest");
        shadowOf(Looper.getMainLooper()).idle();
        HttpDispatcher dispatcher = client.downloadListener;
        assertTrue(dispatcher.pendingTasks.isEmpty());
        assertTrue(dispatcher.runningTasks.isEmpty());
        // 2.5 seconds outlasts the 2-second header delay.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, EngineCalls.of("nativeOnDownloadSuccess").size());
        assertEquals(1, EngineCalls.of("nativeOnDownloadFailure").size());
    }

    @Test
    public void aDownloadRejectedByTheFullPoolIsRetriedFromTheMainLooper() throws Exception {
        HttpDispatcher dispatcher = newClient(Integer.MAX_VALUE).downloadListener;
        java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.CountDownLatch ran = new java.util.concurrent.CountDownLatch(12);
        // An entry under "waiting" with a null value; the final assertion expects a FutureTask
        // stored under this key once the retried task has run.
        dispatcher.runningTasks.put("waiting", null);
        // Twelve blocking tasks are submitted to fill the pool; by the test's premise, a rejected
        // one is retried from the main looper.
        for (int i = 0; i < 12; i++) {
            dispatcher.executor.execute(new java.util.concurrent.FutureTask<Void>(() -> {
                release.await();
                ran.countDown();
                return null;
            }));
        }
        // Nothing has been stored in futures while every task is still blocked.
        assertTrue(dispatcher.futures.isEmpty());
        release.countDown();
        long end = System.currentTimeMillis() + 5000;
        // Pumps the main looper in short slices so the retry posted there can submit its task, and
        // gives up after 5 seconds.
        while (ran.getCount() > 0 && System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertEquals(0, ran.getCount());
        assertTrue(dispatcher.futures.get("waiting") instanceof java.util.concurrent.FutureTask);
    }
}
