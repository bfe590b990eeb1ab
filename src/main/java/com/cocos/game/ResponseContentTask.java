package com.cocos.game;

/**
 * Marks a request complete: frees its slot, starts waiting work, then notifies native code.
 */
public final class ResponseContentTask implements Runnable {

    public final HttpRequestTask owner;

    public ResponseContentTask(HttpRequestTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.jni.requestManager.futures.remove(owner.requestId);
        owner.jni.requestManager.requests.remove(owner.requestId);
        HttpClientImpl.drainPendingTasks(owner.jni);
        owner.jni.nativeOnResponseContent(owner.requestId);
    }
}
