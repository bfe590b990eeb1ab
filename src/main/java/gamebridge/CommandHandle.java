/*
 * reportResult carries a string payload, reportFailure a message, and reportSuccess nothing.
 */
package gamebridge;

/**
 * The handle a custom command's answer goes back through: a result to push, then success or failure.
 */
public interface CommandHandle {
    void reportFailure(String msg);

    void reportResult(String result);

    void reportSuccess();
}
