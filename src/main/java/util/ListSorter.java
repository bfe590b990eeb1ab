/*
 * Sorts a raw ArrayList in natural order and skips lists with fewer than two elements.
 */
package util;

import java.util.ArrayList;
import java.util.Collections;

public abstract class ListSorter extends PluginFiles {
    public static void sortList(ArrayList list) {
        if (list.size() > 1) {
            // Elements must be mutually Comparable, or the sort throws.
            Collections.sort(list);
        }
    }
}
