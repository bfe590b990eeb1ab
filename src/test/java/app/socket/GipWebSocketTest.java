/*
 * Drives GipWebSocket.connect against a local MockWebServer whose first answer, a 503, fails the
 * websocket handshake and whose second answer upgrades. The test passes once the server has seen a
 * second request.
 */
package app.socket;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.InetAddress;
import java.time.Duration;

import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The large-model websocket as the game start opens it: a failed socket connects again. */
@RunWith(RobolectricTestRunner.class)
public class GipWebSocketTest {
    @Test
    public void aSocketThatFailsConnectsAgain() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(503));
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
        }));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            GipWebSocket socket = new GipWebSocket(server.url("/ws"), null, null, null);
            // running must be true before connect, since scheduleReconnect posts nothing
            // otherwise.
            socket.running.set(true);
            socket.connect();
            // Each round moves the main looper's clock 3 seconds, so a delayed reconnect posted
            // there runs without real waiting; after 500 rounds the test fails.
            for (int i = 0; server.getRequestCount() < 2; i++) {
                if (i == 500) {
                    fail("the socket did not connect again");
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                Thread.sleep(10);
            }
        } finally {
            server.shutdown();
        }
    }
}
