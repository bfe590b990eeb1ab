/*
 * Poolable key; the map hands it back for reuse through offer.
 */
package cache;

/**
 * A key of a grouped bucket map; offer() hands it back to its key pool once the map no longer
 * needs the instance.
 */
public interface Key {
    void offer();
}
