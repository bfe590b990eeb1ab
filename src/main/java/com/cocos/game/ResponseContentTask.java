/*
 * On completion drops the request's entries from the task pool, lets queued requests start through
 * drainPendingTasks, then calls nativeOnResponseContent for the tag.
 */
package com.cocos.game;

public final class ResponseContentTask implements Runnable {

    public final HttpRequestTask owner;

    public ResponseContentTask(HttpRequestTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.taskPool.futures.remove(owner.tag);
        owner.owner.taskPool.requests.remove(owner.tag);
        HttpClientImpl.drainPendingTasks(owner.owner);
        owner.owner.nativeOnResponseContent(owner.tag);
    }
}
