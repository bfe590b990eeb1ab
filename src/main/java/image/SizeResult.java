/*
 * Both fields start at 0, which by the rule above reads as unknown.
 */
package image;

/** A measured size; zero or negative means not known. */
public final class SizeResult {
    public int width;
    public int height;
}
