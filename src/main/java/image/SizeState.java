/*
 * Mutable fields with no locking; both start at 0 until a size is stored.
 */
package image;

/** The last known size. */
public final class SizeState {
    public int width;
    public int height;
}
