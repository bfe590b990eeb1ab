package app.core;

import java.io.IOException;

import app.net.events.CompositeEventListener;
import okhttp3.Call;

import tech.sud.logger.LogUtils;

/**
 * The event listener of one SDK request that carries its JSON body (0: init and token refresh,
 * 1: a stored report): when the call fails, the body goes to the SDK's log file with the URL, so
 * the request can be told apart afterwards. Events still reach the children.
 */
public final class BodyWriter extends CompositeEventListener {
    public final int kind;
    public String body;

    public BodyWriter(String body, int kind) {
        this.kind = kind;
        this.body = body;
    }

    public BodyWriter(int kind) {
        this.kind = kind;
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        LogUtils.file("RuntimeHttpService", "callFailed url=" + call.request().url() + " body=" + body + " error:" + ioe);
        super.callFailed(call, ioe);
    }
}
