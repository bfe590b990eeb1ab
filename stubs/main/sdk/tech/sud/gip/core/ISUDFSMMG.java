// Stand-in for the maker's SDK (tech.sud.gip.core.ISUDFSMMG): the app's listener for the game's states.
package tech.sud.gip.core;

public interface ISUDFSMMG {

    void onGameLog(String dataJson);

    void onGameStarted();

    void onExpireCode(ISUDFSMStateHandle handle, String dataJson);

    void onGetGameViewInfo(ISUDFSMStateHandle handle, String dataJson);

    void onGetGameCfg(ISUDFSMStateHandle handle, String dataJson);

    void onGameStateChange(ISUDFSMStateHandle handle, String state, String dataJson);
}
