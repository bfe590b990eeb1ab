/*
 * Wraps the request manager that Glide gives for a context, which ties loads to that context's
 * lifecycle; ImageRequest uses it to load or clear views.
 */
package app.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Loads pictures into views through Glide's request manager of the context.
 */
public final class ImageLoader {
    public final RequestManager requests;

    public ImageLoader(RequestManager requests) {
        this.requests = requests;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(Glide.with(context));
    }
}
