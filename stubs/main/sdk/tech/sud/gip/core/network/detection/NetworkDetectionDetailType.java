// Stand-in for the maker's SDK (tech.sud.gip.core.network.detection): the network events a step records.
package tech.sud.gip.core.network.detection;

public enum NetworkDetectionDetailType {
    CALL_START,
    DNS_START,
    DNS_END,
    CONNECT_START,
    SECURE_CONNECT_START,
    SECURE_CONNECT_END,
    CONNECT_END,
    CONNECT_FAILED,
    RESPONSE_HEADERS_END,
    CALL_END,
    CALL_FAILED
}
