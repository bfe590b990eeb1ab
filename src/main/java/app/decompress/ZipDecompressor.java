/*
 * Static switch for the platform decompressor, on unless supported is set to false.
 */
package app.decompress;

/**
 * Whether the platform decompressor can be used.
 */
public final class ZipDecompressor {
    public static boolean supported = true;

    private ZipDecompressor() {
    }

    public static boolean isSupported() {
        return supported;
    }
}
