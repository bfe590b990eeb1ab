/*
 * Tracks the progress of one network detection and owns the requests it still has in flight, so a
 * finished detection can stop them.
 */
package app.detection;

import core.PendingRequest;

import tech.sud.gip.core.network.detection.INetworkDetectionListener;
import tech.sud.gip.core.network.detection.NetworkDetectionResult;

import java.util.ArrayList;

/**
 * The state of one network detection: its steps, how many of the expected checks are done, the
 * HTTP requests still running, and the app's listener.
 */
public class DetectionCollector {

    public final ArrayList steps = new ArrayList();
    public final ArrayList pendingItems = new ArrayList();
    public INetworkDetectionListener listener;
    public Object callback;
    public int total;
    public int done;
    public int nextId;
    public boolean finished;

    public DetectionCollector(INetworkDetectionListener listener) {
        this.listener = listener;
    }

    /**
     * Ends the detection once its result is out: the requests still running are cancelled.
     */
    public void dispatch(NetworkDetectionResult result) {
        // finished is set first, then every pending request is cancelled; each item must be a
        // PendingRequest, or the cast throws.
        this.finished = true;
        for (Object item : this.pendingItems) {
            ((PendingRequest) item).cancel();
        }
        // Clearing the list drops the references to the cancelled requests, so a second dispatch
        // finds nothing to cancel.
        this.pendingItems.clear();
    }
}
