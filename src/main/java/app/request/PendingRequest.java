/*
 * A queued request that holds a replaceable owner; the owner's dispatch receives the request
 * itself together with its status and result.
 */
package app.request;

/** A queued request and the owner that dispatches it with a status and a result. */
public final class PendingRequest {
    public Owner owner;

    /** Takes a request's outcome. */
    public interface Owner {
        void dispatch(PendingRequest request, int status, Object result);
    }
}
