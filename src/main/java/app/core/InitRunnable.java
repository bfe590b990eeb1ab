/*
 * Starts SDK initialization at most once per Header: each run registers its caller's listener, but
 * only the first run marks init as started, attaches the two event callbacks to the Header's event
 * sources and sends the init request. That request reports to an InitResultCallback built from the
 * stored context, app id, key, debug flag and fallback callback. Later runs only add their
 * listener, so they rely on the first request's outcome.
 */
package app.core;

import android.content.Context;

import app.net.events.CompositeEventListener;
import app.sysalor.NetworkDetectionListener;

import tech.sud.gip.core.ISUDListenerInitSDK;

public final class InitRunnable implements Runnable {

    public final Header service;

    public final ISUDListenerInitSDK listener;
    public final CompositeEventListener initCallback;
    public final Context context;
    public final CompositeEventListener fallbackCallback;
    public final boolean debug;
    public final String appKey;
    public final String appId;

    public InitRunnable(Header service, ISUDListenerInitSDK listener, Context context, String appId, String appKey, boolean debug, NetworkDetectionListener initCb, NetworkDetectionListener fallbackCb) {
        this.service = service;
        this.listener = listener;
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;
        this.debug = debug;
        this.initCallback = initCb;
        this.fallbackCallback = fallbackCb;
    }

    @Override
    public final void run() {
        // Holding the Header's monitor makes adding the listener and testing and setting
        // initStarted one step, so two tasks run together cannot both send the request.
        synchronized (service) {
            service.addInitListener(listener);
            if (service.initStarted.get()) return;
            service.initStarted.set(true);
            if (service.initEvents != null && initCallback != null) {
                service.initEvents.addListener(initCallback);
                initCallback.setTag(service.initEvents.tag);
            }
            if (service.fallbackEvents != null && fallbackCallback != null) {
                service.fallbackEvents.addListener(fallbackCallback);
                fallbackCallback.setTag(service.fallbackEvents.tag);
            }
            service.request(appId, new InitResultCallback(
                    service,
                    this.context,
                    this.appId,
                    this.appKey,
                    this.debug,
                    this.fallbackCallback
            ), this.initCallback);
        }
    }

}
