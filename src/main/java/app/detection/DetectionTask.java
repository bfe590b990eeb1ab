/*
 * Listens to one websocket and turns its opening or failure into a BackgroundTask for the step's
 * holder. The BackgroundTask runs at once, on the socket's callback thread.
 */
package app.detection;

import app.core.BackgroundTask;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * A websocket check of a detection: the step succeeds when the socket opens, and a failure to
 * open ends the detection with that failure.
 */
public class DetectionTask extends WebSocketListener {

    public final DetectionCollector collector;
    public final String url;
    public final DetectionStepHolder holder;
    public boolean finished;

    public DetectionTask(DetectionCollector collector, String url, DetectionStepHolder holder) {
        this.collector = collector;
        this.url = url;
        this.holder = holder;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        new BackgroundTask(this, response, url, holder).run();
        // Closes with the normal closure code 1000 right after the step is recorded; nothing is
        // sent on the socket.
        webSocket.close(1000, null);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        new BackgroundTask(this, url, t, holder, 2).run();
    }
}
