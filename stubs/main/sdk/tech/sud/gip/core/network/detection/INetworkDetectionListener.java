// Stand-in for the maker's SDK (tech.sud.gip.core.network.detection): the app's listener of a detection.
package tech.sud.gip.core.network.detection;

public interface INetworkDetectionListener {

    void onCompleted(NetworkDetectionResult result);
}
