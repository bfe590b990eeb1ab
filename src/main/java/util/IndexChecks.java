/*
 * Static bound checks that throw IndexOutOfBoundsException with the offending index and size in
 * the message.
 */
package util;

public final class IndexChecks {
    public static void checkIndex(int index, int listSize) {
        if (index >= 0 && index < listSize) {
            return;
        }
        throw new IndexOutOfBoundsException("index: " + index + ", size: " + listSize);
    }

    /**
     * Permits position == size: position 3 with size 3 passes here, while checkIndex rejects index
     * 3.
     */
    public static void checkPositionIndex(int position, int size) {
        if (position >= 0 && position <= size) {
            return;
        }
        throw new IndexOutOfBoundsException("index: " + position + ", size: " + size);
    }
}
