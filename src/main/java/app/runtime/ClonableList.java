/*
 * Wraps an ArrayList of Header in a cloneable, serializable holder. clone is the shallow
 * Object.clone, so a copy shares the same items list.
 */
package app.runtime;

import java.io.Serializable;
import java.util.ArrayList;

public final class ClonableList implements Cloneable , Serializable {
    public final ArrayList<Header> items = new ArrayList<>(16);

    public ClonableList() {
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public final String toString() {
        return this.items.toString();
    }
}
