/*
 * Maps between 1-based enum values and 0-based ordinals; ordinal undoes what values builds.
 */
package com.bumptech.glide;

/**
 * Values of the app's unboxed enums: a value is the constant's ordinal + 1.
 */
public final class EnumValues {

    /**
     * The ordinal of a value.
     */
    public static int ordinal(int value) {
        // Example: value 3 gives ordinal 2, and value 0 gives -1.
        return value - 1;
    }

    /**
     * All values of an enum of the given size: 1..size.
     */
    public static int[] values(int size) {
        // Size 3 gives {1, 2, 3}, size 0 gives an empty array, and a negative size throws
        // NegativeArraySizeException.
        int[] values = new int[size];
        for (int i = 0; i < size; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
