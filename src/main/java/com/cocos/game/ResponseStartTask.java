/*
 * Forwards the start of a response to native code, keyed by the request's tag: protocol, status
 * code, reason phrase and header array, all passed unchanged.
 */
package com.cocos.game;

public final class ResponseStartTask implements Runnable {

    public final HttpRequestTask owner;
    public final String protocol;
    public final int statusCode;
    public final String reason;
    public final String[] headers;

    public ResponseStartTask(HttpRequestTask owner, String protocol, int statusCode, String reason, String[] headers) {
        this.owner = owner;
        this.protocol = protocol;
        this.statusCode = statusCode;
        this.reason = reason;
        this.headers = headers;
    }

    @Override
    public void run() {
        owner.owner.nativeOnResponseStart(owner.tag, protocol, statusCode, reason, headers);
    }
}
