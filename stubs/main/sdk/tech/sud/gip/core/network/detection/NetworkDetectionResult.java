// Stand-in for the maker's SDK (tech.sud.gip.core.network.detection): the outcome of a whole detection and its steps.
package tech.sud.gip.core.network.detection;

import java.util.List;

public class NetworkDetectionResult {

    public int code;
    public String msg;
    public List<NetworkDetectionStep> stepList;
}
