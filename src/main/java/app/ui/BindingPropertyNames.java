/*
 * Lookup table from numeric property ids 0 to 8 to their property names, filled once when the
 * class is initialised; the initial capacity of 9 matches the nine entries.
 */
package app.ui;

import android.util.SparseArray;

public abstract class BindingPropertyNames {
    public static final SparseArray<String> propertyNames = new SparseArray<>(9);

    static {
        propertyNames.put(0, "_all");
        propertyNames.put(1, "checked");
        propertyNames.put(2, "downloadedSize");
        propertyNames.put(3, "downloading");
        propertyNames.put(4, "installed");
        propertyNames.put(5, "msg");
        propertyNames.put(6, "newestVersion");
        propertyNames.put(7, "totalSize");
        propertyNames.put(8, "viewModel");
    }
}
