/*
 * Mutable record of a type code, a key and value pair, and an untyped payload.
 */
package app.ui;

public final class TaskRecord {
    public int type;
    public String key;
    public String value;
    public Object payload;
}
