// Stands in for the maker's SDK (the load-game callback of its FSM proxy), which cannot be had: the member
// ComponentHolder's loading role reads.
package app.fsm;

/** Callback of the loading sequence and the large-model socket back into the proxy. */
public final class FsmCallback {
    public final FsmProxy proxy;

    public FsmCallback(FsmProxy proxy) {
        this.proxy = proxy;
    }
}
