/*
 * A custom image view that plays an animated GIF through android.graphics.Movie. The GIF source
 * comes from the view's XML attributes, from setImageResource or from a file path. loadMovie
 * decodes the stream into a Movie and then rewinds it to read the first frame's size, which
 * onMeasure uses as the view's size. onDraw picks a frame from the time elapsed since startTime,
 * modulo the GIF's duration, and invalidates itself so drawing repeats continuously.
 */
package global.sud.hellopink;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.ui.ThemeAttrs;

import image.ImageSize;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * 用来播放Gif动画的自定义View
 */
public class GifImageView extends AppCompatImageView {

    public Movie movie; // 用于解析Gif的类
    public long startTime; // 开始播放时间
    /**
     * Size of the first frame, set only when a Movie is decoded. onMeasure reads it only while
     * movie is non-null.
     */
    public ImageSize size;
    public final Context context;

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
        // Movie frames are drawn onto the canvas directly, so the view uses a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, ThemeAttrs.themeAttrs, 0, 0);
        int modelSrcId=0;
        // 通过反射读取 TypedArray 的 mValue，以取得资源 id
        try {
            // The resource id of the attribute is taken from the TypedArray's private mValue field
            // by reflection. If anything fails, the id stays 0.
            Field valueField = typedArray.getClass().getDeclaredField("mValue");
            valueField.setAccessible(true);
            TypedValue typedValue = (TypedValue) valueField.get(typedArray);
            if (null != typedValue) {
                modelSrcId = typedValue.resourceId;
            } else {
                Log.w("global.sud.hellopink.GifImageView", "typedValue is null");
            }
        } catch (NoSuchFieldException e) {
            try {
                Class superclass;
                // Some platform versions declare mValue on the superclass of the runtime
                // TypedArray class, so the lookup is retried there.
                if (null != (superclass = typedArray.getClass().getSuperclass())) {
                    Field valueField = superclass.getDeclaredField("mValue");
                    valueField.setAccessible(true);
                    TypedValue typedValue = (TypedValue) valueField.get(typedArray);
                    if (null != typedValue) {
                        modelSrcId = typedValue.resourceId;
                    } else {
                        Log.w("global.sud.hellopink.GifImageView", "typedValue is null");
                    }
                } else {
                    throw new NullPointerException("a.getClass().getSuperclass()");
                }

            } catch (NoSuchFieldException | IllegalAccessException ex) {
                ex.printStackTrace();
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // If the id could not be found it stays 0, openRawResource throws
        // Resources.NotFoundException, and that is not an IOException, so this catch handles it
        // explicitly.
        try (InputStream is = this.context.getResources().openRawResource(modelSrcId)) {
            // A failed decode only prints the stack trace, and the view then draws as a plain
            // image view.
            loadMovie(is);
        } catch (IOException | Resources.NotFoundException ex) {
            ex.printStackTrace();
        }
        // Recycled only after the resource has been read, since the id came from this array.
        typedArray.recycle();
    }

    /**
     * 解析一个输入流，并生成Movie、size对象
     */
    public final void loadMovie(InputStream is) throws IOException {
        // When decoding fails, movie becomes null and size keeps its previous value, so onMeasure
        // and onDraw fall back to the superclass behaviour.
        this.movie = Movie.decodeStream(is);
        if (null == this.movie) {
            return;
        }
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // reset only works if the stream supports mark and the mark still covers the bytes already
        // read. setImagePath sets such a mark explicitly.
        is.reset(); // 将流重置，用于BitmapFactory读取图像的宽高。
        // 解析流中第一帧图像
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        ImageSize size = new ImageSize(1);
        size.width = width;
        size.height = height;
        this.size = size;
        bitmap.recycle(); // 释放第一帧图像
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (null == this.movie) { // 如果movie为空，说明解析Gif失败了
            super.onDraw(canvas);
        } else { // 播放Gif动画
            long curTime = SystemClock.uptimeMillis();//获得启动到现在的时间
            if (startTime == 0) { // 动画的第一帧
                startTime = curTime; // 将第一帧的时间设为开始时间
            }
            int duration = movie.duration(); // 获得Gif动画时长
            if (duration == 0) {
                duration = 1000; // 时长若为0，设置默认时长为1000ms
            }
            // Example: with a duration of 1200 ms, startTime 1000 and curTime 3500, 2500 ms have
            // elapsed and 2500 % 1200 = 100, so the frame at 100 ms is drawn. Defaulting a zero
            // duration to 1000 also prevents a division by zero here.
            int relTime = (int) ((curTime - startTime) % duration); //根据动画时长求出当前需要显示的帧
            this.movie.setTime(relTime); // 设置要显示的帧
            this.movie.draw(canvas, 0, 0); // 在Canvas上从（0,0）位置开始绘制当前帧
            // After a full cycle, startTime goes back to 0, so the next onDraw takes that frame's
            // time as the new start.
            if (curTime - startTime >= duration) { // 如果已经播放了一轮了
                startTime = 0; // 将开始时间置为0，下次绘制会从第一帧开始
            }
            // Invalidating on every draw keeps the animation running for as long as a Movie is
            // set.
            invalidate(); // 刷新View
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.movie != null) {
            // The GIF's pixel size replaces whatever the measure specs allowed, whenever a Movie
            // is loaded.
            setMeasuredDimension(this.size.width, this.size.height);
        }
    }

    @Override
    @SuppressLint("ResourceType")
    public void setImageResource(int resId) {
        // The superclass shows the resource as a normal image first; the Movie is then decoded
        // from the raw stream of the same resource.
        super.setImageResource(resId);
        InputStream is = null;
        try {
            is = this.context.getResources().openRawResource(resId);
            loadMovie(is);
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void setImagePath(String path) {
        File file = new File(path);
        setImageURI(Uri.fromFile(file));
        InputStream is = null;
        try {
            is = new BufferedInputStream(new FileInputStream(file), (int) file.length() + 1);
            is.mark((int) file.length() + 1);
            loadMovie(is);
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
