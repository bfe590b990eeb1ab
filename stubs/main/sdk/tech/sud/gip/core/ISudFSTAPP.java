// Stand-in for the maker's SDK (tech.sud.gip.core.ISudFSTAPP): what the app calls on a loaded game.
package tech.sud.gip.core;

public interface ISudFSTAPP {

    boolean notifyStateChange(String state, String dataJson, ISUDListenerNotifyStateChange listener);

    void pushAudio(java.nio.ByteBuffer buffer, int bufferLength);
}
