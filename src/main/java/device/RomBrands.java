/*
 * A single static array of lowercase brand strings; the private constructor keeps the class from
 * being instantiated.
 */
package device;

/**
 * Brand names of ROMs that need a special navigation-bar check; the first is Samsung's.
 */
public final class RomBrands {
    public static final String[] brands = {"samsung"};

    private RomBrands() {
    }
}
