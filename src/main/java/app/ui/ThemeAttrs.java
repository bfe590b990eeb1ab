/*
 * Holds a single-entry attribute id array as a shared constant.
 */
package app.ui;

public abstract class ThemeAttrs {
    public static final int[] themeAttrs = {2130968647};
}
