/*
 * Sizes each entry by its allocated bytes, so maxSize is a byte budget. With 8 MB, for example,
 * the least recently used pictures are evicted once the total passes it.
 */
package app.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of decoded pictures, bounded by their total byte size.
 */
public final class BitmapCache extends LruCache<String, Bitmap> {
    public BitmapCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getAllocationByteCount();
    }
}
