/*
 * A step outcome starts with code -1 until it is set, and each instance gets a fresh request id.
 * toString gives, for example, {step:download, code:-1, message:null}.
 */
package app.error;

/**
 * The outcome of one load step as the load report carries it: step name, code and message.
 */
public class LoadError {

    public final String step;
    public int code = -1;
    public String message;
    /** The id of the request this outcome belongs to, sent as its request id header. */
    public final String requestId = codec.Digests.digest(java.util.UUID.randomUUID().toString());

    public LoadError(String step) {
        this.step = step;
    }

    @Override
    public String toString() {
        return "{step:" + step + ", code:" + code + ", message:" + message + "}";
    }
}
