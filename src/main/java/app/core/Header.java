package app.core;

import java.io.IOException;

import app.net.events.RequestDecorator;
import net.HttpClients;
import net.RequestFactory;
import okhttp3.EventListener;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The SDK's HTTP service: the server addresses it posts to, the retry tables of its init request,
 * and the synchronous JSON post every SDK report and query goes through.
 */
public final class Header {
    public static final String TAG = "SUD_GIP " + Header.class.getSimpleName();
    public static final String LOG_TAG = "SudHttp";

    /** Retry delays (ms) of the init request per environment; their lengths bound the attempts. */
    public static final long[] defaultRetries = {0L, 1000L, 2000L};
    public static final long[] retriesForEnv2 = {0L, 1000L, 2000L};
    public static final long[] retriesForEnv3 = {0L, 1000L};
    public static final long[] retriesForEnv4 = {0L};

    public String baseUrl;
    public String reportUrl;

    /**
     * A request builder that carries the request id header and the decorator's headers, then the
     * tag.
     */
    public static Request.Builder newRequest(String requestId, RequestDecorator decorator, Object tag) {
        return RequestFactory.newBuilder(requestId, decorator, tag);
    }

    /**
     * Posts body as JSON to url on the calling thread and returns the reply's text. A null client
     * means the SDK's shared one; a listener, when given, receives this call's events.
     */
    public static String post(String url, String body, String requestId, RequestDecorator decorator, Object tag, OkHttpClient client, EventListener listener) throws IOException {
        Request.Builder builder = newRequest(requestId, decorator, tag)
                .url(url)
                .post(RequestBody.create(body, MediaType.get("application/json; charset=utf-8")));
        HttpClients.addCommonHeaders(builder);
        OkHttpClient httpClient = client != null ? client : HttpClients.client;
        if (listener != null) {
            httpClient = httpClient.newBuilder().eventListener(listener).build();
        }
        try (Response response = httpClient.newCall(builder.build()).execute()) {
            ResponseBody responseBody = response.body();
            if (!response.isSuccessful() || responseBody == null) {
                throw new IOException("http code " + response.code() + " url=" + url);
            }
            return responseBody.string();
        }
    }
}
