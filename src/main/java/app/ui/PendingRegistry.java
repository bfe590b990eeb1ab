/*
 * Holds one static list shared by the whole process; the abstract class itself is never
 * instantiated.
 */
package app.ui;

import java.util.ArrayList;

public abstract class PendingRegistry {
    public static final ArrayList pending = new ArrayList();
}
