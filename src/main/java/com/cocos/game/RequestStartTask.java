/*
 * Tells native code, through the owning client, that the request with this tag has started.
 */
package com.cocos.game;

public final class RequestStartTask implements Runnable {

    public final HttpRequestTask owner;

    public RequestStartTask(HttpRequestTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.nativeOnRequestStart(owner.tag);
    }
}
