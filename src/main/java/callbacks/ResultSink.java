package callbacks;

import tech.sud.gip.core.ISUDFSMStateHandle;

/**
 * The reply channel of one game state: success or failure, each with its JSON text.
 */
public interface ResultSink extends ISUDFSMStateHandle {
}
