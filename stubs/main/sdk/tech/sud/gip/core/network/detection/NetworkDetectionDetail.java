// Stand-in for the maker's SDK (tech.sud.gip.core.network.detection): one recorded network event of a step, with its wall-clock time.
package tech.sud.gip.core.network.detection;

public class NetworkDetectionDetail {

    public long timestamp;
    public NetworkDetectionDetailType type;
}
