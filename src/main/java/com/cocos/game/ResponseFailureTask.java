/*
 * Failure counterpart of ResponseContentTask: clears the request from the pool maps and drains
 * pending tasks, then reports status, message and a remapped reason code to native code.
 */
package com.cocos.game;

public final class ResponseFailureTask implements Runnable {

    public final HttpRequestTask owner;
    public final int status;
    public final String message;
    public final int reason;

    public ResponseFailureTask(HttpRequestTask owner, int status, String message, int reason) {
        this.owner = owner;
        this.status = status;
        this.message = message;
        this.reason = reason;
    }

    @Override
    public void run() {
        owner.owner.taskPool.futures.remove(owner.tag);
        owner.owner.taskPool.requests.remove(owner.tag);
        HttpClientImpl.drainPendingTasks(owner.owner);
        owner.owner.nativeOnResponseFailure(owner.tag, status, message,
                switch (reason) {
                    case 1 -> -1;
                    case 2 -> 0;
                    case 3 -> 1;
                    case 4 -> 2;
                    default -> throw null;
                });
    }
}
