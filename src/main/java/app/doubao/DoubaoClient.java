/*
 * Holds a client's error callback and the session it serves; both are public fields and stay null
 * until set.
 */
package app.doubao;

import app.services.AsrErrorCallback;
import app.services.DoubaoAsrAsyncClient;

/**
 * A Doubao speech-recognition client: where its errors go, and the session a failure ends.
 */
public final class DoubaoClient {
    public AsrErrorCallback callback;
    public DoubaoAsrAsyncClient session;
}
