// Stands in for the maker's SDK (SudFSMMGStateHandlerImpl), which cannot be had: the fields ComponentHolder's
// loading role writes.
package bridge;

/** Answers the game's state queries: its dynamic config and the authorization JSON. */
public final class MgStateHandler {
    public static final String TAG = "SudFSMMGStateHandlerImpl";
    public String dynamicConfig;
    public String authorizationJson;
}
