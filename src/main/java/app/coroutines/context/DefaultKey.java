/*
 * Stateless key, shared through the single INSTANCE field.
 */
package app.coroutines.context;

import kotlin.coroutines.CoroutineContext.Key;

public final class DefaultKey implements Key {
    public static final DefaultKey INSTANCE = new DefaultKey();
}
