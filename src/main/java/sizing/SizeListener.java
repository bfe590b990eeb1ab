/*
 * A callback interface with a single method that receives the new size as an untyped object.
 */
package sizing;

/** Told a new size. */
public interface SizeListener {
    void onSizeChanged(Object size);
}
