/*
 * Declares a coroutine context that can be folded over, searched by key, have a key removed, or be
 * joined with another context.
 */
package app.coroutines.context;

import kotlin.coroutines.CoroutineContext.Key;

import function.Function2;

public interface CoroutineContext {

    Object fold(Object initial, Function2 operation);

    Element get(Key key);

    CoroutineContext minusKey(Key key);

    CoroutineContext plus(CoroutineContext context);

}
