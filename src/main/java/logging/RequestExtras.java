/*
 * The map keeps insertion order, so headers are applied in the order they were added.
 * builder.header replaces any value already set under the same name, so an extra overrides an
 * earlier header.
 */
package logging;

import java.util.LinkedHashMap;
import java.util.Map;

import app.net.events.RequestDecorator;
import okhttp3.Request;

/**
 * Extra headers for one request, added when the request is built.
 */
public class RequestExtras implements RequestDecorator {
    public final Map<String, String> headers = new LinkedHashMap<>();

    @Override
    public void decorate(Request.Builder builder) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
    }
}
