// Stands in for the maker's SDK (tech.sud.gip.core.ISUDListenerInitSDK), which cannot be had.
package tech.sud.gip.core;

/** The outcome of SDK initialization. */
public interface ISUDListenerInitSDK {
    void onSuccess();

    void onFailure(int retCode, String retMsg);
}
