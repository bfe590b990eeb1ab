/*
 * Holds two constant int arrays of five and fourteen entries; final fixes only the references, so
 * any caller can still change the elements.
 */
package ui.attrs;

public abstract class ResourceAttrs {

    public static final int[] customAttrs = {2130969611, 2130969612, 2130969613, 2130969614, 2130969615};

    public static final int[] viewAttrs = {16843037, 2130969616, 2130969617, 2130969618, 2130969619, 2130969620, 2130969621, 2130969622, 2130969623, 2130969624, 2130969625, 2130969626, 2130969627, 2130969628};
}
