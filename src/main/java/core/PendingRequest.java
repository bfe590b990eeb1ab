/*
 * Both methods lock the object, so attach and cancel may arrive in either order from any thread. A
 * cancel that comes before attach is remembered in cancelled and applied to the call as soon as it
 * is attached.
 */
package core;

import okhttp3.Call;

/**
 * A request that may still be running; cancelling it before its call starts keeps the call from
 * being made.
 */
public class PendingRequest {

    public Call call;
    public boolean cancelled;

    public synchronized void attach(Call call) {
        this.call = call;
        if (cancelled) {
            call.cancel();
        }
    }

    public synchronized void cancel() {
        this.cancelled = true;
        if (call != null) {
            call.cancel();
        }
    }
}
