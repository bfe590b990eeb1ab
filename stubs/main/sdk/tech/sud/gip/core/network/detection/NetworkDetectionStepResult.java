// Stand-in for the maker's SDK (tech.sud.gip.core.network.detection): the outcome of one detection step (0 = reached).
package tech.sud.gip.core.network.detection;

public class NetworkDetectionStepResult {

    public int code;
    public String msg;

    public NetworkDetectionStepResult copy() {
        NetworkDetectionStepResult copy = new NetworkDetectionStepResult();
        copy.code = code;
        copy.msg = msg;
        return copy;
    }
}
