/*
 * Forwards one progress step to native code, keyed by the request's tag: bytes received, total,
 * and a chunk with its offset.
 */
package com.cocos.game;

public final class ResponseProgressTask implements Runnable {

    public final HttpRequestTask owner;
    public final long received;
    public final long total;
    public final byte[] chunk;
    public final long chunkOffset;

    public ResponseProgressTask(HttpRequestTask owner, long received, long total, byte[] chunk, long chunkOffset) {
        this.owner = owner;
        this.received = received;
        this.total = total;
        this.chunk = chunk;
        this.chunkOffset = chunkOffset;
    }

    @Override
    public void run() {
        // The chunk array is handed over as is, so the producer must not reuse it before this
        // runs.
        owner.owner.nativeOnResponseProgress(owner.tag, received, total, chunk, chunkOffset);
    }
}
