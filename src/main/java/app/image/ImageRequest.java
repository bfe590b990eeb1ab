/*
 * Builds one load from a loader and a Uri. into either clears the view or starts a Glide load, and
 * the flags are read only at that point.
 */
package app.image;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;

/**
 * One picture load; flag 2 skips the memory cache. A null Uri clears the view.
 */
public final class ImageRequest {
    public final ImageLoader loader;
    public final Uri uri;
    public int flags;

    public ImageRequest(ImageLoader loader, Uri uri) {
        this.loader = loader;
        this.uri = uri;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void into(ImageView view) {
        // Clearing cancels any load still bound to the view before the picture is removed, so an
        // old load cannot fill the view later.
        if (uri == null) {
            loader.requests.clear(view);
            view.setImageDrawable(null);
            return;
        }
        RequestBuilder<Drawable> request = loader.requests.load(uri);
        // Other bits are ignored; for example, flags 3 also skips the memory cache.
        if ((flags & 2) != 0) {
            request = request.skipMemoryCache(true);
        }
        request.into(view);
    }
}
