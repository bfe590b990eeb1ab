/*
 * Extends a CompositeEventListener so that each OkHttp event callback first runs the parent's
 * handling and then records one NetworkDetectionDetailType for the step. The callbacks arrive in
 * OkHttp's call order: call start, DNS, connect with optional TLS, response headers, then either
 * call end or call failure. Every record goes through DispatchTask 12 with this listener, so the
 * step field in place at event time receives the detail.
 */
package app.sysalor;

import app.core.DispatchTask;
import app.net.events.CompositeEventListener;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Response;

import tech.sud.gip.core.network.detection.NetworkDetectionDetailType;
import tech.sud.gip.core.network.detection.NetworkDetectionStep;

/**
 * Records the network events of one detection step's call (DNS, connect, TLS, reply) into the
 * step's detail list.
 */
public class NetworkDetectionListener extends CompositeEventListener {

    /**
     * Public and not final, so reassigning it during a call sends later events to the new step.
     */
    public NetworkDetectionStep step;

    public NetworkDetectionListener(NetworkDetectionStep step) {
        this.step = step;
    }

    private void record(NetworkDetectionDetailType type) {
        // Runs the task synchronously on the thread OkHttp calls back on; it is not posted
        // elsewhere.
        new DispatchTask(12, this, type).run();
    }

    @Override
    public void callStart(Call call) {
        // super runs first, so the composite's other listeners see each event before it is
        // recorded; every override below keeps this order.
        super.callStart(call);
        record(NetworkDetectionDetailType.CALL_START);
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        // DNS events are absent when the address is already resolved, for example when a pooled
        // connection is reused.
        record(NetworkDetectionDetailType.DNS_START);
    }

    @Override
    public void dnsEnd(Call call, String domainName, List inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        record(NetworkDetectionDetailType.DNS_END);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        record(NetworkDetectionDetailType.CONNECT_START);
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        // Fires only for TLS connections, so plain HTTP steps have no secure-connect entries.
        record(NetworkDetectionDetailType.SECURE_CONNECT_START);
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        record(NetworkDetectionDetailType.SECURE_CONNECT_END);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        record(NetworkDetectionDetailType.CONNECT_END);
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        // OkHttp may try another route after this, so a step can record CONNECT_FAILED followed by
        // another CONNECT_START.
        record(NetworkDetectionDetailType.CONNECT_FAILED);
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        record(NetworkDetectionDetailType.RESPONSE_HEADERS_END);
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        // OkHttp ends each call with either callEnd or callFailed, so exactly one of these closing
        // entries is recorded per call.
        record(NetworkDetectionDetailType.CALL_END);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        record(NetworkDetectionDetailType.CALL_FAILED);
    }
}
