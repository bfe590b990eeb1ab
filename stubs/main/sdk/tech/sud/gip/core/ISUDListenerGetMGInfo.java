// Stands in for the maker's SDK (tech.sud.gip.core.ISUDListenerGetMGInfo), which cannot be had.
package tech.sud.gip.core;

/** The outcome of a game-info request. */
public interface ISUDListenerGetMGInfo {
    void onSuccess(GameInfo gameInfo);

    void onFailure(int retCode, String retMsg);
}
