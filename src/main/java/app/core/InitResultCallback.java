/*
 * Applies the init request's outcome to the SDK's global settings, or passes a failure to Header's
 * listeners.
 */
package app.core;

import android.content.Context;

import app.config.ConfigProvider;
import app.net.events.CompositeEventListener;
import app.net.events.ResultCallback;

/**
 * The outcome of the SDK init request that InitRunnable starts. Once the server replied, the app
 * key and environment the app initialized with are the SDK's (its requests are signed with the
 * key); a failure goes to the init's listeners.
 */
public final class InitResultCallback extends ResultCallback {
    public final Header service;
    public final Context context;
    public final String appId;
    public final String appKey;
    public final boolean debug;
    public final CompositeEventListener fallbackCallback;

    public InitResultCallback(Header service, Context context, String appId, String appKey, boolean debug, CompositeEventListener fallbackCallback) {
        this.service = service;
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;
        this.debug = debug;
        this.fallbackCallback = fallbackCallback;
    }

    @Override
    public void onSuccess() {
        // Header.retry calls this for every reply with a ret_code, even a non-zero one, so the key
        // and environment are stored before the result is checked.
        ConfigProvider.sdkKey = appKey;
        // debug maps to environment 2 and anything else to 0, which also picks the retry table for
        // later init attempts.
        ConfigProvider.envType = debug ? 2 : 0;
    }

    @Override
    public void onFailure(int errType, String errMessage) {
        // notifyFail tells and then drops every registered listener and clears the init flags, so
        // the next init starts over.
        service.notifyFail(errType, errMessage);
    }
}
