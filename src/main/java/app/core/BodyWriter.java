/*
 * Signs an SDK request over its JSON body and, as a CompositeEventListener, also receives the
 * call's events.
 */
package app.core;

import app.net.events.CompositeEventListener;
import app.net.events.RequestDecorator;
import okhttp3.Request;

/**
 * The body signer of one SDK request (0: init and token refresh, 1: a stored report): Header.post
 * has it sign the request over its JSON body (RuntimeHttpService.addSignatureHeaders), and it
 * receives the call's events.
 */
public final class BodyWriter extends CompositeEventListener implements RequestDecorator {
    public final int kind;
    public String body;

    public BodyWriter(String body, int kind) {
        this.kind = kind;
        this.body = body;
    }

    /**
     * This constructor leaves body null until it is assigned.
     */
    public BodyWriter(int kind) {
        this.kind = kind;
    }

    @Override
    public void decorate(Request.Builder builder) {
        // Header.post calls this after the common headers are added, with the builder of the
        // request that is about to be sent.
        RuntimeHttpService.addSignatureHeaders(body, builder);
    }
}
