package app.runtime2;

import decode.DecodeResult;

import android.os.Bundle;

import events.ErrorListener;

/**
 * Groups the cache, bundle and error listener under final references that are never reassigned.
 */
public final class SessionArgs {

    public final DecodeResult cache;
    public final Bundle bundle;
    public final ErrorListener callbacks;

    public SessionArgs(DecodeResult decodeResult, Bundle bundle, ErrorListener errorListener) {
        this.cache = decodeResult;
        this.bundle = bundle;
        this.callbacks = errorListener;
    }
}
