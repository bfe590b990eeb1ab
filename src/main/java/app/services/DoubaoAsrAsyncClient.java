/*
 * Declares only the two lifecycle calls, with no return values and no checked exceptions.
 */
package app.services;

/** A running Doubao speech-recognition session: finish() ends it, release() frees it. */
public interface DoubaoAsrAsyncClient {
    void finish();

    void release();
}
