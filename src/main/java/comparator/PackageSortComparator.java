/*
 * Compares packages by lastUseTimestamp alone, so sorting puts the package with the oldest use
 * first.
 */
package comparator;

import java.util.Comparator;

import game.GamePackage;

/** Orders cached packages by last use, least recently used first. */
public final class PackageSortComparator implements Comparator<GamePackage> {
    public final int kind;

    public PackageSortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(GamePackage a, GamePackage b) {
        // Long.compare avoids the overflow that subtracting timestamps and casting to int could
        // cause; equal timestamps compare as 0.
        return Long.compare(a.lastUseTimestamp, b.lastUseTimestamp);
    }
}
