/*
 * Immutable bounds whose only constructor copies another range's min and max.
 */
package slots;

/** An inclusive range of slot values. */
public final class SlotRange {
    public final int min;
    public final int max;

    public SlotRange(SlotRange other) {
        this.min = other.min;
        this.max = other.max;
    }
}
