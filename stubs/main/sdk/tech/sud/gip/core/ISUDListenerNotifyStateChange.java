// Stands in for the maker's SDK (tech.sud.gip.core.ISUDListenerNotifyStateChange), which cannot be had.
package tech.sud.gip.core;

/** The outcome of a state sent to the game. */
public interface ISUDListenerNotifyStateChange {
    void onSuccess(String dataJson);

    void onFailure(int retCode, String retMsg);
}
