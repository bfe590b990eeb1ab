/*
 * Draws a single bitmap line that slides and fades over a 2500 ms cycle taken from the wall clock.
 * The bitmap is decoded once in the constructor. Each onDraw derives progress from the current
 * time, places and fades the bitmap in its own layer, and schedules the next frame.
 */
package global.sud.hellopink;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.ViewfinderView;

public class CustomLaserViewfinderView extends ViewfinderView {
    public final boolean laserEnabled;
    public final Bitmap bitmap;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomLaserViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int laserColor = Color.parseColor("#000000");
        paint.setColor(laserColor);
        paint.setStyle(Paint.Style.FILL);

        laserEnabled = true;
        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.sao_miao_xian);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = this.framingRect;
        // Returning here skips the redraw request, so the animation stops until something
        // invalidates the view again; super.onDraw is never called, so only the bitmap is drawn.
        if (frame == null || !laserEnabled) return;

        long currentTime = System.currentTimeMillis();
        long animationTime = 2500L;
        float progress = (currentTime % animationTime) / (float) animationTime;

        float density = getResources().getDisplayMetrics().density;
        float startTopDp = 110.0f;
        float endBottomDp = 310.0f;
        float startTop = startTopDp * density;
        float endBottom = endBottomDp * density;

        float frameHeight = frame.height();
        // The position is measured from the canvas top, not frame.top; e.g. with density 2, frame
        // height 1200 and a 20 px bitmap, the travel is 1200-620-20-220 = 340, so at progress 0.5
        // the top is 220+170 = 390.
        float laserTop = startTop + (progress * (frameHeight - endBottom - bitmap.getHeight() - startTop));

        // Fade in during the first half of the cycle, fade out during the second.
        Paint laserPaint = new Paint();
        // E.g. progress 0.1 gives t = 0.5 and alpha 127, and progress 0.9 gives the same alpha on
        // the way out.
        if (progress < 0.5) {
            double t = progress / 0.2;
            laserPaint.setAlpha((int) (t * 255));
        } else {
            double t = (1 - progress) / 0.2;
            laserPaint.setAlpha((int) (t * 255));
        }

        canvas.saveLayer(new RectF(frame.left + 10, laserTop, frame.right - 10, laserTop + bitmap.getHeight()), null, Canvas.ALL_SAVE_FLAG);

        RectF laserRect = new RectF(frame.left + 10, laserTop, frame.right - 10, laserTop + bitmap.getHeight());
        canvas.drawBitmap(bitmap, null, laserRect, laserPaint);

        canvas.restore();

        // Asks for the next frame after 1 ms, which keeps the cycle running.
        postInvalidateDelayed(1);
    }
}
