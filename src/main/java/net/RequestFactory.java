/*
 * Returns a builder rather than a request, so callers still set the url and method before
 * building; the id header goes on first, which lets a decorator overwrite it.
 */
package net;

import app.net.events.RequestDecorator;
import okhttp3.Request;

/**
 * Starts the SDK's requests: each carries its request id header, then the caller's decorations.
 */
public final class RequestFactory {
    private RequestFactory() {
    }

    public static Request.Builder newBuilder(String requestId, RequestDecorator decorator, Object tag) {
        Request.Builder builder = new Request.Builder();
        builder.header("sud-sdk-request-id", requestId);
        if (decorator != null) {
            decorator.decorate(builder);
        }
        if (tag != null) {
            builder.tag(tag);
        }
        return builder;
    }
}
