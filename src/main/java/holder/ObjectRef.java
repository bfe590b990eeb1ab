/*
 * An immutable pair of a kind code and an untyped target; users cast target according to kind.
 */
package holder;

/**
 * A reference to one object; kind 24 holds the scan screen's camera permission hint view.
 */
public final class ObjectRef {
    public final int kind;
    public final Object target;

    public ObjectRef(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
