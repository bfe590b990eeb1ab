// Stands in for the maker's SDK (tech.sud.gip.core.ISUDListenerGetMGList), which cannot be had.
package tech.sud.gip.core;

/** The outcome of a game-list request: the list's data JSON, or the failure. */
public interface ISUDListenerGetMGList {
    void onSuccess(String dataJson);

    void onFailure(int retCode, String retMsg);
}
