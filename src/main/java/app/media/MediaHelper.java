/*
 * Bundles several unrelated roles in one class: feeding a MediaMetadataRetriever from a file
 * descriptor, writing GIF resources to files, building a URL model loader, and loading picker
 * images through Glide. The immutable mode value picks the descriptor type. The cache and request
 * callbacks it implements do nothing or return fixed values. Static helpers check and request
 * runtime permissions and build a mode-4 instance from a calendar item style. getInstance creates
 * a mode-0 instance on first use, stores it in the static field and returns it.
 */
package app.media;

import com.bumptech.glide.load.engine.Resource;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.util.Preconditions;
import androidx.fragment.app.FragmentActivity;

import zip.ZipArchive;

import events.EventListener;

import com.google.android.material.resources.MaterialResources;

import app.util.AppUtils;

import video.MetadataSource;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.UrlLoader;
import loader.ModelCallback;

import permission.FileCleaner;

import encoder.ResourceEncoder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import fragments.FragmentListener;

import com.google.android.material.shape.ShapeAppearanceModel;

import com.bumptech.glide.util.ByteBufferUtil;

import cache.CacheKey;
import cache.DiskCache;
import cache.ImageParserRegistry;

import com.google.android.material.R;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;

public final class MediaHelper implements MetadataSource, ModelCallback, ResourceEncoder, DiskCache, FragmentListener, EventListener, ImageEngine {

    /**
     * Set by getInstance on its first call and returned by it afterwards.
     */
    public static MediaHelper instance;

    /**
     * Selects the branch in setDataSource: 6 means the source is an AssetFileDescriptor, any other
     * value a ParcelFileDescriptor. getInstance uses 0 and fromStyle uses 4.
     */
    public final int mode;

    public MediaHelper(int mode) {
        this.mode = mode;
    }

    @Override
    public void setDataSource(MediaMetadataRetriever retriever, Object source) {
        switch (mode) {
            case 6: {
                AssetFileDescriptor descriptor = (AssetFileDescriptor) source;
                // Passing the start offset and length makes the retriever read only the asset's
                // slice of the descriptor's file rather than the whole file from its start.
                retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                return;
            }
            default: {
                ParcelFileDescriptor descriptor = (ParcelFileDescriptor) source;
                retriever.setDataSource(descriptor.getFileDescriptor());
                return;
            }
        }
    }

    @Override
    public void onFailure(int reqId, String errMsg) {

    }

    @Override
    public void onSuccess(String imgUrl) {

    }

    @Override
    public void writeData(CacheKey key, ZipArchive writer) {

    }

    @Override
    public File getCacheFile(CacheKey key) {

        // Returns null for every key.
        return null;
    }

    @Override
    public void clear() {

    }

    @Override
    public int getFormat(ImageParserRegistry options) {
        return 1;
    }

    @Override
    public boolean encode(Object data, File file, ImageParserRegistry options) {
        // The data must be a Resource whose value is a GifDrawable; anything else throws
        // ClassCastException, which the IOException handler below doesn't catch.
        GifDrawable drawable = (GifDrawable) ((Resource) data).get();

        try {
            ByteBuffer buffer = drawable.getBuffer();
            // Writes the drawable's backing buffer straight to the file, without re-encoding.
            ByteBufferUtil.toFile(buffer, file);
            return true;
        } catch (IOException e) {
            // Level 5 is Log.WARN, so the failure is logged only when warnings are enabled for
            // this tag; either way the caller gets false.
            if (Log.isLoggable("GifEncoder", 5)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", e);
            }

            return false;
        }
    }

    @Override
    public ModelLoader buildModelLoader(MultiModelLoaderFactory request) {
        // UrlLoader turns URL models into GlideUrl and delegates to the GlideUrl-to-InputStream
        // loader the factory builds, so the actual fetch is done by whichever loader is registered
        // for that pair.
        return new UrlLoader(request.build(GlideUrl.class, InputStream.class));
    }

    /**
     * The picker's image loading (PictureSelector's ImageEngine), through Glide.
     */
    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView);
    }

    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        // Decoded as a Bitmap, so an animated source shows a still frame, scaled and
        // center-cropped to 180 by 180 pixels.
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        // Grid cells use a 200 by 200 pixel center-cropped request; unlike the album cover it
        // isn't forced to Bitmap.
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView);
    }

    @Override
    public void pauseRequests(Context context) {
        Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        Glide.with(context).resumeRequests();
    }

    public static MediaHelper getInstance() {
        // The outer check skips the lock once the instance exists; the second check inside the
        // lock stops a thread that waited on the lock from creating another instance.
        if (instance == null) {
            synchronized (MediaHelper.class) {
                if (instance == null) {
                    instance = new MediaHelper(0);
                }
            }
        }
        return instance;
    }

    public static boolean hasAllPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            // Checked against the application context. An empty array returns true because the
            // loop never runs, and the first permission not granted returns false.
            if (ContextCompat.checkSelfPermission(context.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查指定类型的媒体权限
     *
     * @param mediaType 媒体类型：1 图片，2 视频，3 音频，其他为图片和视频
     * @param context   上下文
     * @return 是否拥有权限
     */
    public static boolean hasMediaPermission(int mediaType, Context context) {
        // From Android 13 (API 33) media read access is split per type, so each type checks its
        // own READ_MEDIA permission; older versions use READ_EXTERNAL_STORAGE for every type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (mediaType == 1) {
                return hasAllPermissions(context, new String[]{"android.permission.READ_MEDIA_IMAGES"});
            } else if (mediaType == 2) {
                return hasAllPermissions(context, new String[]{"android.permission.READ_MEDIA_VIDEO"});
            } else if (mediaType == 3) {
                return hasAllPermissions(context, new String[]{"android.permission.READ_MEDIA_AUDIO"});
            } else {
                // Any type other than 1, 2 or 3, such as 0, needs both the image and the video
                // permission.
                return hasAllPermissions(context, new String[]{"android.permission.READ_MEDIA_IMAGES"}) && hasAllPermissions(context, new String[]{"android.permission.READ_MEDIA_VIDEO"});
            }
        } else {
            return hasAllPermissions(context, new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
        }
    }

    public static void requestPermissions(FileCleaner fragment, String[] permissions, ResultCallback callback) {
        ArrayList<String[]> list = new ArrayList<>();
        list.add(permissions);
        // With a destroyed activity the method returns without calling the callback at all. This
        // check runs before the SDK check, so it applies on every version.
        if (AppUtils.isActivityDestroyed(fragment.getActivity())) return;
        // Before Android 6 (API 23) permissions are granted at install time, so the callback
        // reports granted at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onGranted();
            return;
        }
        FragmentActivity activity = fragment.getActivity();
        List<String> reqs = new ArrayList<>();
        for (String[] perms : list) {
            for (String perm : perms) {
                // Only permissions not yet granted are requested; a permission listed twice and
                // not granted is added twice.
                if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                    reqs.add(perm);
                }
            }
        }
        if (reqs.size() > 0) {
            // The callback is stored on the fragment before the request starts, and 10086 is the
            // request code passed with it.
            fragment.resultCallback = callback;
            String[] arr = new String[reqs.size()];
            reqs.toArray(arr);
            fragment.requestPermissions(arr, 10086);
        } else {
            // Everything was already granted, so no request is made and onGranted runs
            // synchronously.
            callback.onGranted();
        }
    }

    public static MediaHelper fromStyle(int styleResId, Context context) {
        // A zero style id fails with IllegalArgumentException before any attribute is read.
        Preconditions.checkArgument(
                styleResId != 0, "Cannot create a CalendarItemStyle with a styleResId of 0");
        TypedArray attributes =
                context.obtainStyledAttributes(styleResId, R.styleable.MaterialCalendarItem);
        // Attribute indices 0 to 3 hold start, end, top and bottom insets, each defaulting to 0;
        // the Rect takes start as left and end as right, e.g. start 8, top 4, end 8, bottom 4
        // gives Rect(8, 4, 8, 4).
        int insetTop = attributes.getDimensionPixelOffset(2, 0);
        int insetBottom =
                attributes.getDimensionPixelOffset(3, 0);
        int insetStart = attributes.getDimensionPixelOffset(0, 0);
        int insetEnd = attributes.getDimensionPixelOffset(1, 0);
        Rect insets = new Rect(insetStart, insetTop, insetEnd, insetBottom);
        MaterialResources.getColorStateList(context, attributes, 4);
        MaterialResources.getColorStateList(context, attributes, 9);
        MaterialResources.getColorStateList(context, attributes, 7);
        attributes.getDimensionPixelSize(8, 0);
        ShapeAppearanceModel.builder(
                        context,
                        attributes.getResourceId(5, 0),
                        attributes.getResourceId(6, 0))
                .build();
        // Recycled only after the last attribute read, since a TypedArray can't be read after
        // recycle.
        attributes.recycle();
        MediaHelper style = new MediaHelper(4);
        // Any negative inset, e.g. a top of -2, throws IllegalArgumentException, so the mode-4
        // instance is returned only when all four insets are 0 or more.
        Preconditions.checkArgumentNonnegative(insets.left);
        Preconditions.checkArgumentNonnegative(insets.top);
        Preconditions.checkArgumentNonnegative(insets.right);
        Preconditions.checkArgumentNonnegative(insets.bottom);
        return style;
    }
}
