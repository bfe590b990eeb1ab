// Stand-in for the maker's SDK (tech.sud.gip.core.network.detection): the state of one detection step.
package tech.sud.gip.core.network.detection;

public enum NetworkDetectionStatus {
    RUNNING,
    COMPLETED
}
