/*
 * width and height are mutable and start at 0; kind is fixed at construction and says what was
 * measured.
 */
package image;

/**
 * A width and a height in pixels (kind 1: the first frame of a GIF).
 */
public final class ImageSize {
    public final int kind;
    public int width;
    public int height;

    public ImageSize(int kind) {
        this.kind = kind;
    }
}
