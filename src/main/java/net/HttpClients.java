/*
 * Builds a single OkHttpClient when the class loads, and every SDK call shares it, so its
 * connection pool, IPv4-first DNS and per-call logging apply to all of them; addCommonHeaders adds
 * the identifying headers to a request builder.
 */
package net;

import java.util.concurrent.TimeUnit;

import app.config.ConfigProvider;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The SDK's shared HTTP client, and the headers every SDK request carries.
 */
public final class HttpClients {
    /**
     * Timeouts are 15 seconds to connect and 30 seconds for each read and write, and DNS answers
     * are reordered so IPv4 comes first.
     */
    public static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .dns(new Ipv4PreferredDns("HttpIpv4PreferredDns"))
            .eventListenerFactory(new LoggingEventListenerFactory())
            .build();

    private HttpClients() {
    }

    /** The app id, the SDK version and the platform; the app id only once it is known. */
    public static void addCommonHeaders(Request.Builder builder) {
        // header() replaces any earlier value, so calling this twice on one builder still leaves a
        // single copy of each header.
        if (ConfigProvider.appId != null) {
            builder.header("sud-sdk-app-id", ConfigProvider.appId);
        }
        builder.header("sud-sdk-version", ConfigProvider.sdkVersion);
        builder.header("sud-sdk-platform", "android");
    }
}
