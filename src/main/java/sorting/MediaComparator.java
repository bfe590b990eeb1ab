/*
 * Sorts picked media in the order chosen by the kind given at construction.
 */
package sorting;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.Comparator;

/**
 * Media orders, picked by kind. Kind 1: newest first by the date the media was added.
 */
public final class MediaComparator implements Comparator<LocalMedia> {
    public final int kind;

    public MediaComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(LocalMedia a, LocalMedia b) {
        switch (kind) {
            case 1:
                // The arguments are swapped so that later timestamps come first; Long.compare
                // avoids overflow from subtraction.
                return Long.compare(b.getDateAddedTime(), a.getDateAddedTime());
            default:
                // Any other kind treats all items as equal, so a stable sort keeps their order.
                return 0;
        }
    }
}
