/*
 * For each source URI, reads the image size without decoding pixels and picks a power-of-two
 * sample size. It then decodes the smaller bitmap and writes it as a JPEG file. The picker hears
 * each result through the callback, keyed by the URI's string form. Images are handled one after
 * another on the calling thread, and each source is opened twice.
 */
package compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The picker's compression for the "compressed" size type of the choose-image command: each image
 * is scaled down by powers of two until its long side is at most 1280 px and written as a JPEG of
 * quality 80 into the cache folder. An image that cannot be read keeps its original (null path).
 */
public final class ImageEngineImpl implements CompressFileEngine {
    @Override
    public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
        File dir = new File(context.getCacheDir(), "rt_compress");
        // If the folder cannot be made, opening the output file throws, and that image's result is
        // null.
        dir.mkdirs();
        for (Uri uri : source) {
            String compressed = null;
            try {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                // This pass fills only outWidth and outHeight. The stream is opened again below
                // because this decode has consumed it.
                try (InputStream in = open(context, uri)) {
                    BitmapFactory.decodeStream(in, null, bounds);
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                // Example: for a 4000 x 3000 image, 4000/1 and 4000/2 exceed 1280 but 4000/4 =
                // 1000 does not. The sample size is therefore 4, and the decode is about 1000 x
                // 750. An unreadable header leaves the bounds at -1, so the loop stops at once at
                // 1.
                while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > 1280) {
                    options.inSampleSize *= 2;
                }
                Bitmap bitmap;
                try (InputStream in = open(context, uri)) {
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                }
                if (bitmap != null) {
                    // The nanoTime suffix keeps the outputs of successive images from sharing a
                    // name.
                    File out = new File(dir, "rt_compress_" + System.nanoTime() + ".jpg");
                    try (OutputStream os = new FileOutputStream(out)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
                    }
                    // Frees the pixel memory before the next image is decoded.
                    bitmap.recycle();
                    compressed = out.getAbsolutePath();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs for every source, even after an exception, with null as the path when
            // compression failed.
            call.onCallback(uri.toString(), compressed);
        }
    }

    private static InputStream open(Context context, Uri uri) throws Exception {
        if ("content".equals(uri.getScheme())) {
            return context.getContentResolver().openInputStream(uri);
        }
        // A URI without a scheme is read as a plain file path; any other scheme, such as file,
        // uses its path part.
        return new java.io.FileInputStream(uri.getScheme() == null ? uri.toString() : uri.getPath());
    }
}
