/*
 * A coroutine context entry that also reports the Key it is stored under.
 */
package app.coroutines.context;

import kotlin.coroutines.CoroutineContext.Key;

public interface Element extends CoroutineContext {

    Key getKey();

}
