/*
 * Runs uploads through UploadClientJNI against a local MockWebServer and checks the native
 * callbacks for headers, progress, success, failure and abort. Each client is built for a fresh
 * handle's game system with the fixed pointer PTR, and every callback must carry that pointer
 * back. Uploads run off the main thread, so results are awaited with timeouts instead of idling.
 * The last test reaches into the client's UploadManager to fill its executor and watch a queued
 * task get started later.
 */
package com.cocos.game;

import static com.cocos.game.EngineSide.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Uploads as the engine runs them: it builds an UploadClientJNI for the game system and calls
 * _upload/_abort; results come back through the UploadClientJNI natives.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadJobTest extends EngineJobTest {
    private static final long PTR = 0x99;
    private MockWebServer server;
    private File file;

    @Before
    public void setUp() throws Exception {
        GameEngine.reset();
        server = new MockWebServer();
        // Port 0 on the loopback address lets the system pick a free port, and the URLs are built
        // from server.url.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "score.txt");
        StringBuilder text = new StringBuilder();
        // 500 short lines give a file large enough to report progress, and its last line proves
        // the whole body was sent.
        for (int i = 0; i < 500; i++) text.append("line ").append(i).append('\n');
        Files.write(file.toPath(), text.toString().getBytes("UTF-8"));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private UploadClientJNI newClient() {
        UploadClientJNI client = new UploadClientJNI(EngineSide.newHandle().gameSystem, PTR);
        // Setup work the client posts to the main looper is run before any upload starts.
        shadowOf(Looper.getMainLooper()).idle();
        return client;
    }

    private void upload(UploadClientJNI client, String id, String path) {
        // Headers and form fields are flat name/value arrays, and the final argument is 5000 ms.
        call(client, "_upload", id, server.url("/upload/" + id).toString(), path, "file",
                new String[]{"X-Id", id}, new String[]{"level", "3", "player", "p1"}, 5000L);
    }

    @Test
    public void uploadsTheFileAsMultipartWithProgressHeadersAndSuccess() throws Exception {
        server.enqueue(new MockResponse().setBody("stored").addHeader("X-Saved", "yes"));
        UploadClientJNI client = newClient();

        upload(client, "u1", file.getAbsolutePath());

        Object[] success = EngineCalls.await("nativeOnUploadSuccess", 1, 10000).get(0);
        assertEquals(PTR, success[0]);
        assertEquals("u1", success[1]);
        assertEquals("stored", success[2]);
        assertEquals(200, success[3]);
        assertEquals("u1", EngineCalls.of("nativeOnUploadHeaders").get(0)[1]);
        List<Object[]> progress = EngineCalls.of("nativeOnUploadProgress");
        assertEquals(0L, progress.get(0)[2]);
        // Progress starts at 0 and ends with both the sent and the total counts equal to the file
        // length.
        assertEquals(file.length(), progress.get(progress.size() - 1)[2]);
        assertEquals(file.length(), progress.get(progress.size() - 1)[3]);

        RecordedRequest request = server.takeRequest();
        assertEquals("u1", request.getHeader("X-Id"));
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = request.getBody().readUtf8();
        // The field value sits alone between the part headers' blank line and the next CRLF, so a
        // field named level with value 3 is in its own part.
        assertTrue(body.contains("name=\"level\"") && body.contains("\r\n\r\n3\r\n"));
        assertTrue(body.contains("name=\"player\""));
        // The file part takes its filename from the local path's last segment.
        assertTrue(body.contains("name=\"file\"; filename=\"score.txt\""));
        assertTrue(body.contains("line 499\n"));
    }

    @Test
    public void aServerErrorAndAMissingFileFail() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        UploadClientJNI client = newClient();
        upload(client, "bad", file.getAbsolutePath());
        Object[] failure = EngineCalls.await("nativeOnUploadFailure", 1, 10000).get(0);
        assertEquals("bad", failure[1]);
        // A 500 reply is a failure that carries the status code, not a success.
        assertEquals(500, failure[2]);

        server.enqueue(new MockResponse().setBody("never"));
        // A response is queued, but a missing local file must fail with this id.
        upload(client, "nofile", new File(file.getParent(), "absent.bin").getAbsolutePath());
        Object[] noFile = EngineCalls.await("nativeOnUploadFailure", 2, 10000).get(1);
        assertEquals("nofile", noFile[1]);
    }

    @Test
    public void abortReportsAWaitingUpload() throws Exception {
        for (int i = 0; i < 6; i++) {
            // Each response is delayed 300 ms so the uploads stay in flight long enough for the
            // abort to find u6 still waiting.
            server.enqueue(new MockResponse().setBody("ok").setHeadersDelay(300, TimeUnit.MILLISECONDS));
        }
        UploadClientJNI client = newClient();
        for (int i = 1; i <= 6; i++) {
            upload(client, "u" + i, file.getAbsolutePath());
        }
        call(client, "_abort", "u6");
        Object[] abort = EngineCalls.await("nativeOnUploadFailure", 1, 5000).get(0);
        assertEquals("u6", abort[1]);
        // The aborted upload is reported as a failure with "abort" in its fourth argument.
        assertEquals("abort", abort[3]);
        EngineCalls.await("nativeOnUploadSuccess", 5, 10000);
        // Only five requests reached the server, so the aborted upload was never sent.
        assertEquals(5, server.getRequestCount());
    }

    @Test
    public void anUploadRejectedByTheFullPoolIsRetriedFromTheMainLooper() throws Exception {
        UploadManager manager = newClient().client;
        java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.CountDownLatch ran = new java.util.concurrent.CountDownLatch(7);
        // A task id with no future yet is registered, which is what the retry must later fill in.
        manager.activeTasks.put("waiting", null);
        for (int i = 0; i < 7; i++) {
            // Seven tasks that block on the latch occupy the executor; all seven must still run,
            // so any task the pool turned away has to be retried.
            manager.executor.execute(new java.util.concurrent.FutureTask<Void>(() -> {
                release.await();
                ran.countDown();
                return null;
            }));
        }
        // While the pool is full, no future has been stored for the waiting upload.
        assertTrue(manager.futures.isEmpty());
        release.countDown();
        long end = System.currentTimeMillis() + 5000;
        // The retry is posted to the main looper while the workers run on other threads, so the
        // loop pumps the looper in short slices, for up to five seconds, until all seven tasks
        // have run.
        while (ran.getCount() > 0 && System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertEquals(0, ran.getCount());
        // Once the pool frees up, the waiting id holds a FutureTask, so it was started from the
        // main looper.
        assertTrue(manager.futures.get("waiting") instanceof java.util.concurrent.FutureTask);
    }
}
