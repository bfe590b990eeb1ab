/*
 * Carries nothing but the final proxy reference it reports back to.
 */
package app.fsm;

/** Callback of the loading sequence and the large-model socket back into the proxy. */
public final class FsmCallback {
    public final FsmProxy proxy;

    public FsmCallback(FsmProxy proxy) {
        this.proxy = proxy;
    }
}
