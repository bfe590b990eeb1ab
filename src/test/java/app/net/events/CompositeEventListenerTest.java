/*
 * Runs real OkHttp calls against a MockWebServer with a CompositeEventListener tree as the
 * client's event listener, and uses recording leaves to check which events each listener receives.
 * The tree is nested, so a listener under a branch still hears every call event from the root.
 * Each leaf notes the tag it sees at callStart, which shows the root's tag reaching it. The second
 * test also checks that addListener drops a repeated listener and null.
 */
package app.net.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

public class CompositeEventListenerTest {

    /** A leaf of the tree that notes the events it receives, with the tag it had then. */
    static final class Recorder extends CompositeEventListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void callStart(Call call) {
            // Calls super first so the base class's handling of the event still runs before the
            // event is noted.
            super.callStart(call);
            events.add("callStart@" + tag);
        }

        @Override
        public void responseHeadersEnd(Call call, Response response) {
            super.responseHeadersEnd(call, response);
            events.add("responseHeadersEnd:" + response.code());
        }

        @Override
        public void callEnd(Call call) {
            super.callEnd(call);
            events.add("callEnd");
        }

        @Override
        public void callFailed(Call call, IOException ioe) {
            super.callFailed(call, ioe);
            events.add("callFailed");
        }
    }

    // Job 7: the events of one call reach every listener of the tree, which shares the root's tag.
    @Test
    public void eventsOfOneCallReachEveryListener() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("ok"));
            CompositeEventListener root = new CompositeEventListener();
            // The tag is set on the root only; the leaves report init, so it reaches them through
            // the tree.
            root.setTag("init");
            CompositeEventListener branch = new CompositeEventListener();
            Recorder first = new Recorder();
            Recorder second = new Recorder();
            root.addListener(first);
            branch.addListener(second);
            // The branch gets its child before joining the root, and that child still receives
            // every event.
            root.addListener(branch);

            OkHttpClient client = new OkHttpClient.Builder().eventListener(root).build();
            try (Response response = client.newCall(new Request.Builder().url(server.url("/")).build()).execute()) {
                assertEquals("ok", response.body().string());
            }

            // Only the overridden events are noted, so connect and body events do not appear.
            List<String> expected = Arrays.asList("callStart@init", "responseHeadersEnd:200", "callEnd");
            assertEquals(expected, first.events);
            assertEquals(expected, second.events);
        }
    }

    @Test
    public void aFailedCallReachesEveryListenerAndDuplicatesAreIgnored() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // The server hangs up at once and retries are off, so the call fails after one attempt
            // and ends with callFailed.
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
            CompositeEventListener root = new CompositeEventListener();
            Recorder child = new Recorder();
            root.addListener(child);
            root.addListener(child);
            root.addListener(null);
            // Adding the same child twice and adding null leave one listener.
            assertEquals(1, root.listeners.size());

            OkHttpClient client = new OkHttpClient.Builder().eventListener(root).retryOnConnectionFailure(false).build();
            try {
                client.newCall(new Request.Builder().url(server.url("/")).build()).execute().close();
            } catch (IOException expected) {
                // the server hangs up
            }
            assertEquals("callFailed", child.events.get(child.events.size() - 1));
            // No tag was set on this root, so the leaf sees null, which string concatenation turns
            // into the text null.
            assertTrue(child.events.contains("callStart@null"));
        }
    }
}
