/*
 * Creates one anonymous EventListener for each OkHttp call, and each listener keeps its own start
 * time. Only seven lifecycle hooks are overridden, each writing a single line through the shared
 * log helper; every other event keeps the empty behavior of the base class.
 */
package net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;
import okhttp3.Response;
import tech.sud.logger.LogUtils;

/**
 * Gives each call a listener that logs the call's steps (DNS, connect, response, end or failure)
 * to the SDK's log file under the factory's tag, with the time since the call started.
 */
public class LoggingEventListenerFactory implements EventListener.Factory {
    /**
     * Each log line reads this field when it is written, not when the listener is made, so
     * changing it also changes the tag of listeners that already exist.
     */
    public String tag = "LoggingEventListener";

    @Override
    public EventListener create(Call call) {
        return new EventListener() {
            // Taken when the listener is created, so every logged time counts from that moment.
            private final long start = System.nanoTime();

            private void log(String message) {
                // Integer division turns nanoseconds into whole milliseconds, so 2,499,999 ns is
                // logged as [2 ms].
                LogUtils.file(tag, "[" + (System.nanoTime() - start) / 1000000L + " ms] " + message);
            }

            @Override
            public void callStart(Call c) {
                log("callStart: " + c.request().url());
            }

            @Override
            public void dnsEnd(Call c, String domainName, List<InetAddress> addresses) {
                log("dnsEnd: " + addresses);
            }

            @Override
            public void connectEnd(Call c, InetSocketAddress address, Proxy proxy, Protocol protocol) {
                log("connectEnd: " + protocol);
            }

            @Override
            public void connectFailed(Call c, InetSocketAddress address, Proxy proxy, Protocol protocol, IOException e) {
                // Logged once for each failed route, and the call can still succeed on another
                // address afterwards.
                log("connectFailed: " + e);
            }

            @Override
            public void responseHeadersEnd(Call c, Response response) {
                log("responseHeadersEnd: " + response.code());
            }

            @Override
            public void callEnd(Call c) {
                log("callEnd");
            }

            @Override
            public void callFailed(Call c, IOException e) {
                log("callFailed: " + e);
            }
        };
    }
}
