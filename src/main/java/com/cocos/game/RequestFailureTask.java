/*
 * Clears a failed download from the dispatcher's future and running maps, lets the next queued
 * download start, then reports the code and message through the task's callback.
 */
package com.cocos.game;

public final class RequestFailureTask implements Runnable {

    public final HttpRequestTask2 owner;
    public final int code;
    public final String message;

    public RequestFailureTask(HttpRequestTask2 owner, int code, String message) {
        this.owner = owner;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        owner.dispatcher.futures.remove(owner.identifier);
        owner.dispatcher.runningTasks.remove(owner.identifier);
        owner.dispatcher.dispatchNext();
        owner.callback.notifyFailure(code, message);
    }
}
