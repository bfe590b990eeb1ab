package app.coroutines.context;

/**
 * A single-entry context identified by the key returned from getKey.
 */
public interface Element extends CoroutineContext {

    Key getKey();

}
