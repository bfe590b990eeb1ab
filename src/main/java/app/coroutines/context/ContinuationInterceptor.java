/*
 * Declares a context element that wraps a continuation and later takes back a wrapped one to
 * release.
 */
package app.coroutines.context;

import kotlin.coroutines.Continuation;

public interface ContinuationInterceptor extends Element {

    Continuation interceptContinuation(Continuation continuation);

    void releaseInterceptedContinuation(Continuation continuation);

}
