/*
 * The owner is kept as an Object, so users cast it before use.
 */
package app.doubao;

/** One request of a Doubao speech session; owner is the {@link DoubaoClient} it belongs to. */
public final class DoubaoTask {
    public Object owner;
}
