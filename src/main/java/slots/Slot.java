/*
 * A mutable pair of plain ints for one slot; nothing checks that count stays within limit.
 */
package slots;

/** One slot of a range: how many it holds and its limit. */
public final class Slot {
    public int count;
    public int limit;
}
