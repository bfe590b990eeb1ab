// Stand-in for the maker's SDK (tech.sud.gip.core.network.detection): one check of the detection: what it reached, how, and with what result.
package tech.sud.gip.core.network.detection;

import java.util.ArrayList;

public class NetworkDetectionStep {

    public int identifier;
    public String protocol;
    public String method;
    public NetworkDetectionStatus status = NetworkDetectionStatus.RUNNING;
    public NetworkDetectionStepResult result;
    public final ArrayList<NetworkDetectionDetail> detailList = new ArrayList<>();

    public NetworkDetectionStep deepCopy() {
        NetworkDetectionStep copy = new NetworkDetectionStep();
        copy.identifier = identifier;
        copy.protocol = protocol;
        copy.method = method;
        copy.status = status;
        copy.result = result == null ? null : result.copy();
        for (NetworkDetectionDetail detail : detailList) {
            NetworkDetectionDetail d = new NetworkDetectionDetail();
            d.timestamp = detail.timestamp;
            d.type = detail.type;
            copy.detailList.add(d);
        }
        return copy;
    }
}
