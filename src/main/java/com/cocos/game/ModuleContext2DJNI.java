/*
 * Runs a Canvas 2D style drawing context on an Android Canvas that draws into canvasBitmap: it
 * builds paths, fills, strokes, draws text and images, and writes raw pixels, keeping every style
 * as a plain field. Style setters only store values. Each draw call turns the stored values into a
 * Paint through _styleSet, _strokeSetting and _setCompositeOperation, wraps the draw in
 * canvas.save/restore, and opens an alpha layer when globalAlpha is not 1. Radial gradients are
 * painted by _drawRadialGradient as a series of clipped solid-color circles instead of a shader.
 * _saveContext and _restoreContext keep savedStates and the Canvas save stack in step, and
 * _recreateBuffer resets all state and attaches a sized bitmap to the canvas.
 */
package com.cocos.game;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.os.Build;
import android.text.TextPaint;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import app.core.PathFormatter;

class ModuleContext2DJNI {
    /**
     * Implemented in native code; nothing in this class calls it.
     */
    public static native void NativeInit();

    /**
     * Every TextPaint comes from here: _createTextPaintIfNeeded and _restoreDrawingStates both
     * build the text paint through newPaint from the current font fields.
     */
    public final ModuleRuntimeFontJNI runtimeFont;

    // jni data
    public Bitmap canvasBitmap;
    /**
     * Scratch bitmap that _recreateTmpBitmap reuses and _drawImageTmpBitmap draws from; it is
     * never attached to canvas.
     */
    public Bitmap tmpBitmap;
    /**
     * Current transform. Every transform method edits it and then pushes it to canvas with
     * setMatrix, so the two stay equal; _saveCurrentPos also maps path points through it.
     */
    public Matrix transformMatrix;
    /**
     * Current path, created lazily by _beginPath, _rect, _fill or _stroke. _moveTo, _lineTo, the
     * curve methods, _arc, _ellipse and _closePath use it without a null check, so one of those
     * creators must run first.
     */
    public Path path;
    public Paint paint;
    /**
     * Pattern shader built by _applyStylePattern. Each fill style setter calls _resetStyle(true)
     * first, so it replaces whichever fill style was set before.
     */
    public BitmapShader fillShader;
    public BitmapShader strokeShader;
    /**
     * Size and repetition of the fill pattern; _setClipRegion reads them to limit drawing when the
     * repetition is not "repeat".
     */
    public ImageSource fillPattern;
    public ImageSource strokePattern;
    public LinearGradient fillGradient;
    public LinearGradient strokeGradient;
    /**
     * Radial gradient parameters. When this is set, _styleSet leaves the paint untouched and the
     * draw calls go to _drawRadialGradient. It is not part of the saved state.
     */
    public RadialGradientInfo fillRadialGradient;
    public RadialGradientInfo strokeRadialGradient;
    /**
     * Last path point as written by _saveCurrentPos, which means after mapping through
     * transformMatrix; _arcTo reads it as its starting point.
     */
    public Point2F currentPoint;
    /**
     * Cached text paint; _updateFont and _reset null it so that the next text call rebuilds it
     * with the current font.
     */
    public TextPaint textPaint;
    /**
     * Dash intervals, of even length whenever set through _setLineDash; null means solid lines.
     */
    public float[] lineDash;

    // state data
    public final ArrayList<CanvasState> savedStates;
    public boolean fontBold;
    public boolean fontItalic;
    public boolean fontSmallCaps;
    public boolean fontOblique;
    public final Canvas canvas;
    /**
     * Cast to int whenever a paint is built, so 12.7 becomes 12.
     */
    public float fontSize;
    /**
     * Multiplier that _setCurrentLayerAlpha turns into a layer alpha by (int)(globalAlpha * 255),
     * e.g. 0.5 gives 127.
     */
    public float globalAlpha;
    public float lineDashOffset;
    public float lineWidth;
    public float miterLimit;
    /**
     * Stored already halved by _setShadowBlur and passed as the setShadowLayer radius.
     */
    public float shadowBlur;
    public float shadowOffsetX;
    public float shadowOffsetY;
    /**
     * Fill channels from 0 to 255, derived by ceil(component * 255) in _setFillStyle; used only
     * when no fill gradient, pattern or radial gradient is set.
     */
    public int fillAlpha;
    public int fillBlue;
    public int fillGreen;
    public int fillRed;
    /**
     * Save count returned by saveLayerAlpha, or -1 when no alpha layer is open; _restoreLayer
     * restores to it and puts back -1.
     */
    public int layerSaveCount;
    /**
     * Starts at 0, so shadows stay invisible until _setShadowColor gives a nonzero alpha.
     */
    public int shadowAlpha;
    public int shadowBlue;
    public int shadowGreen;
    public int shadowRed;
    public int strokeAlpha;
    public int strokeBlue;
    public int strokeGreen;
    public int strokeRed;
    /**
     * Read by _convertDrawPoint: 1 shifts x left by half the text width, 2 by the full width, and
     * other values leave x alone.
     */
    public int textAlign;
    /**
     * Read by _convertDrawPoint, where 0, 1 and 3 each move y and other values do not.
     */
    public int textBaseline;
    public String fontFamily;
    /**
     * Operation name that _setCompositeOperation maps to a PorterDuff mode; names it does not list
     * fall back to SRC_OVER.
     */
    public String compositeOperation;
    /**
     * Read by _setStrokeCap; names other than butt, round and square leave the paint's cap
     * unchanged.
     */
    public String lineCap;
    public String lineJoin;
    /**
     * Set by _clip and applied to the path only there; fills keep whatever fill type the path
     * already has.
     */
    public Path.FillType fillRule;

    /**
     * Private, so no Java code outside this class can construct it. The defaults match what _reset
     * restores, except that textBaseline is fixed at 3 here but passed in there.
     */
    private ModuleContext2DJNI(ModuleRuntimeFontJNI runtimeFont) {
        // -1 marks that no alpha layer is open.
        this.layerSaveCount = -1;
        this.canvasBitmap = null;
        this.tmpBitmap = null;
        this.runtimeFont = runtimeFont;
        this.savedStates = new ArrayList<>();
        this.fontBold = false;
        this.fontItalic = false;
        this.fontSmallCaps = false;
        this.fontOblique = false;
        this.textAlign = 0;
        this.textBaseline = 3;
        this.fontSize = 40f;
        this.lineWidth = 1f;
        this.lineDashOffset = 0f;
        this.miterLimit = 10f;
        this.globalAlpha = 1f;
        this.shadowOffsetX = 0f;
        this.shadowOffsetY = 0f;
        this.shadowBlur = 0f;
        this.fillRed = 0;
        this.fillGreen = 0;
        this.fillBlue = 0;
        this.fillAlpha = 255;
        this.strokeRed = 0;
        this.strokeGreen = 0;
        this.strokeBlue = 0;
        this.strokeAlpha = 255;
        this.shadowRed = 0;
        this.shadowGreen = 0;
        this.shadowBlue = 0;
        this.shadowAlpha = 0;
        this.fontFamily = "Arial";
        this.lineCap = "butt";
        this.lineJoin = "miter";
        this.compositeOperation = "source-over";
        // The Canvas has no bitmap until _recreateBuffer attaches one.
        this.canvas = new Canvas();
        this.transformMatrix = new Matrix();
        this.currentPoint = new Point2F(0f, 0f);
        this.fillRule = Path.FillType.WINDING;
    }

    /**
     * Replaces the fill or stroke style with a linear gradient from (x0,y0) to (x1,y1).
     * LinearGradient takes colors and stops as matching arrays, and CLAMP extends the end colors
     * beyond the two points.
     */
    private void _applyStyleLinear(boolean isFillStyle, float x0, float y0, float x1, float y1, float[] stops, int[] colors) {
        this._resetStyle(isFillStyle);
        if (isFillStyle) {
            this.fillGradient = new LinearGradient(x0, y0, x1, y1, colors, stops, Shader.TileMode.CLAMP);
        } else {
            this.strokeGradient = new LinearGradient(x0, y0, x1, y1, colors, stops, Shader.TileMode.CLAMP);
        }
    }

    /**
     * Builds a pattern shader from raw pixel bytes. image must hold at least w*h*4 bytes in the
     * ARGB_8888 memory layout, or copyPixelsFromBuffer throws; width and height are truncated, so
     * 10.9 gives 10. The shader always tiles in both directions, and the repetition string is
     * stored so that _setClipRegion can cut the tiling back at draw time.
     */
    private void _applyStylePattern(boolean isFillStyle, String repetition, byte[] image, float width, float height) {
        this._resetStyle(isFillStyle);
        int w = (int) width;
        int h = (int) height;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        ByteBuffer byteBuffer = ByteBuffer.wrap(image);
        bitmap.copyPixelsFromBuffer(byteBuffer);
        if (isFillStyle) {
            this.fillShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            this.fillPattern = new ImageSource(w, h, repetition);
        } else {
            this.strokeShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            this.strokePattern = new ImageSource(w, h, repetition);
        }
    }

    /**
     * Only stores the parameters; no shader is made, because _drawRadialGradient paints this style
     * itself at draw time.
     */
    private void _applyStyleRadial(boolean isFillStyle, float x0, float y0, float r0, float x1, float y1, float r1, float[] stops, int[] colors) {
        this._resetStyle(isFillStyle);
        final RadialGradientInfo info = new RadialGradientInfo(x0, y0, r0, x1, y1, r1, stops, colors);
        if (isFillStyle) {
            this.fillRadialGradient = info;
        } else {
            this.strokeRadialGradient = info;
        }
    }

    /**
     * Appends an arc of the circle at (x,y) to the path. _getArcInfo turns the radian angles into
     * a start angle and a sweep in degrees, and Path.arcTo links the current point to the arc
     * start with a line. The end point is then recomputed from start plus sweep and becomes the
     * current position; e.g. start 0 and sweep 90 give endX = x + radius*cos(90°) = x.
     */
    private void _arc(float x, float y, float radius, float startAngle, float endAngle, boolean counterclockwise) {
        RectF rectF = new RectF();
        rectF.left = x - radius;
        rectF.top = y - radius;
        rectF.right = x + radius;
        rectF.bottom = y + radius;
        Offset2F offset2F = _getArcInfo(startAngle, endAngle, counterclockwise);
        path.arcTo(rectF, offset2F.x, offset2F.y);
        // Start plus sweep is the absolute end angle, which also holds for negative sweeps.
        final float endRadian = (float)Math.toRadians( offset2F.x + offset2F.y);
        final float endX = (float)(x + radius * Math.cos(endRadian));
        final float endY = (float)PathFormatter.circleY(endRadian, radius, y);
        _saveCurrentPos(endX,  endY);
    }

    /**
     * Builds a canvas-style arcTo: a circle of the given radius tangent to the line from the
     * current point to (x1,y1) and to the line from (x1,y1) to (x2,y2), with an arc drawn between
     * the two tangent points. Collinear points or a zero radius give a straight line to (x1,y1)
     * instead.
     */
    private void _arcTo(float x1, float y1, float x2, float y2, float radius) {
        {
            // 根据变换矩阵逆转换坐标
            if (transformMatrix != null) {
                // currentPoint is stored in transformed space by _saveCurrentPos, so it is mapped
                // back through the inverse; if the matrix cannot be inverted, every point is used
                // as given.
                Matrix invertMatrix = new Matrix();
                if (transformMatrix.invert(invertMatrix)) {
                    float[] dst = new float[2];
                    float[] src = new float[2];
                    src[0] = currentPoint.x;
                    src[1] = currentPoint.y;
                    invertMatrix.mapPoints(dst, src);
                    currentPoint.x = dst[0];
                    currentPoint.y = dst[1];
                    src[0] = x1;
                    src[1] = y1;
                    // mapVectors applies the matrix without its translation part.
                    transformMatrix.mapVectors(dst, src);
                    x1 = dst[0];
                    y1 = dst[1];
                    src[0] = x2;
                    src[1] = y2;
                    transformMatrix.mapVectors(dst, src);
                    x2 = dst[0];
                    y2 = dst[1];
                }
            }
        }

        // Starts a new contour at the current point so that the arc begins there.
        this.path.moveTo(currentPoint.x, currentPoint.y);
        float dy0 = currentPoint.y - y1;
        float dx0 = currentPoint.x - x1;
        float dy1 = y2 - y1;
        float dx1 = x2 - x1;
        // cross0 - cross1 is the 2D cross product of the two direction vectors, |v0||v1|·sin of
        // the angle between them; a zero value means the points are collinear.
        float cross0 = dy0 * dx1;
        float cross1 = dx0 * dy1;
        float crossAbs = Math.abs(cross0 - cross1);
        // collinear points or zero radius: a straight line to (x1, y1)
        if (!(crossAbs < Float.MIN_VALUE) && radius != 0f) {
            // k1*v0 + k0*v1 works out to (r / sinθ)·(u0 + u1), with u0 and u1 the unit directions,
            // which is the bisector direction at length r / sin(θ/2), the distance from the corner
            // to the tangent circle's center. Example: current (0,10), corner (0,0), next (10,0),
            // r = 5: cross 100, k0 = k1 = 0.5, center (5,5).
            float lengthSq0 = dx0 * dx0 + dy0 * dy0;
            float lengthSq1 = dx1 * dx1 + dy1 * dy1;
            float dot = dx0 * dx1 + dy0 * dy1;
            double r = radius;
            double scaledLength0 = Math.sqrt(lengthSq0) * r;
            double crossD = crossAbs;
            float k0 = (float) (scaledLength0 / crossD);
            float k1 = (float) (Math.sqrt(lengthSq1) * r / crossD);
            // arc center relative to (x1, y1)
            float centerOffsetX = k1 * dx0 + k0 * dx1;
            float centerOffsetY = k1 * dy0 + k0 * dy1;
            // j0 and j1 project the center offset onto each direction, so j0*v0 and j1*v1 are the
            // tangent points relative to (x1,y1). In the example above j0 = 0.5, so the first
            // tangent point is (0,5).
            float j0 = k1 + k0 * dot / lengthSq0;
            float j1 = k0 + dot * k1 / lengthSq1;
            // Angles are atan2 of each tangent point as seen from the center. In the example:
            // start atan2(0,-5) = π, end atan2(-5,0) = -π/2, and counterclockwise is false because
            // 0 > 100 fails.
            _arc(x1 + centerOffsetX, centerOffsetY + y1, radius,
                    (float) Math.atan2(dy0 * j0 - centerOffsetY, dx0 * j0 - centerOffsetX),
                    (float) Math.atan2(dy1 * j1 - centerOffsetY, dx1 * j1 - centerOffsetX), cross1 > cross0);
            return;
        }
        _lineTo(x1, y1);
    }

    /**
     * Keeps one Path object for the life of the context and empties it for each new path; the
     * current position goes back to (0,0), mapped through the transform.
     */
    private void _beginPath() {
        if (this.path == null) {
            this.path = new Path();
        }
        this.path.reset();
        this._saveCurrentPos(0f, 0f);
    }

    /**
     * Only the end point becomes the current position; the control points are not tracked.
     */
    private void _bezierCurveTo(float cp1x, float cp1y, float cp2x, float cp2y, float x, float y) {
        this.path.cubicTo(cp1x, cp1y, cp2x, cp2y, x, y);
        this._saveCurrentPos(x, y);
    }

    /**
     * Gives the area that a radial gradient draw covers: the rect if one is given, else the path
     * bounds, else a text box, else null. For text, top is y plus the metrics' top (negative above
     * the baseline), bottom is y plus descent minus ascent, and right adds the measured width;
     * e.g. y = 100, top -40, ascent -37 and descent 10 give top 60 and bottom 147.
     */
    private RectF _calculateRectRegion(RectF rect, Path path, TextDrawCommand fontRegion) {
        if (rect != null) {
            return rect;
        }
        RectF region = new RectF();
        if (path != null) {
            path.computeBounds(region, false);
            return region;
        } else if (fontRegion != null) {
            region.left = fontRegion.x;
            Paint.FontMetrics fontMetrics = fontRegion.paint.getFontMetrics();
            region.top = fontRegion.y + fontMetrics.top;
            region.bottom = fontMetrics.descent - fontMetrics.ascent + fontRegion.y;
            region.right = region.left + fontRegion.paint.measureText(fontRegion.text);
            return region;
        } else {
            return null;
        }
    }

    /**
     * CLEAR mode sets the covered pixels to transparent whatever the paint color; the rect still
     * passes through the current matrix and clip.
     */
    private void _clearRect(float x, float y, float width, float height) {
        Paint clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(x, y, x + width, y + height, clearPaint);
    }

    /**
     * Unknown rule names keep the previous fillRule, and without a path nothing is clipped.
     * clipPath intersects with the existing clip and holds until a canvas restore, so it is undone
     * only through _restoreContext.
     */
    private void _clip(String fillRule) {
        switch (fillRule) {
            case "nonzero":
                this.fillRule = Path.FillType.WINDING;
                break;
            case "evenodd":
                this.fillRule = Path.FillType.EVEN_ODD;
                break;
            default:
                break;
        }
        if (this.path == null) {
            return;
        }
        this.path.setFillType(this.fillRule);
        this.canvas.clipPath(this.path);
    }

    /**
     * Requires the path to exist.
     */
    private void _closePath() {
        this.path.close();
    }

    /**
     * Turns the caller's anchor into a point at the left and bottom of the text box. x moves by
     * the measured width according to textAlign; y moves down by the full height (descent -
     * ascent) for baseline 0, by half of it for 1, or by descent for 3. Callers then subtract
     * descent to get the baseline that Canvas.drawText takes; e.g. baseline 3 at y = 100 with
     * descent 10 gives 110, then 100, so the text sits on y.
     */
    private Point2F _convertDrawPoint(Point2F point, String text) {
        // 根据对齐方式调整绘制点位置, android drawtext 基于底部, 需要往上偏移
        Point2F adjustedPoint = new Point2F(point);
        Vector2F textSize = _measureTextReturnSize(text);
        if (this.textAlign == 1) {  // 居中对齐
            adjustedPoint.x -= textSize.x / 2.0f;
        } else if (this.textAlign == 2) { // 右对齐
            adjustedPoint.x -= textSize.x;
        }
        if (this.textBaseline == 0) { // 0-顶部
            adjustedPoint.y += textSize.y;
        } else if (this.textBaseline == 1) {
            adjustedPoint.y += textSize.y / 2.0f;
        } else if (this.textBaseline == 3) {
            adjustedPoint.y += this.textPaint.getFontMetrics().descent;
        }
        return adjustedPoint;
    }

    /**
     * Builds the text paint once per font change; fontSize is truncated to int for newPaint.
     */
    private void _createTextPaintIfNeeded() {
        if (textPaint != null) {
            return;
        }
        textPaint = runtimeFont.newPaint(fontFamily, (int) fontSize, fontBold, fontItalic, fontSmallCaps, fontOblique);
    }

    /**
     * Copies a source rectangle of another context's bitmap into a destination rectangle on this
     * canvas, with the composite mode and shadow but not globalAlpha. Negative widths or heights
     * are handled by swapping edges, e.g. sx = 10 with sWidth = -4 gives source left 6 and right
     * 10. Source edges are truncated to ints. Any exception from the draw is logged and swallowed.
     */
    private void _drawImage(ModuleContext2DJNI sourceContext2D, float sx, float sy, float sWidth, float sHeight,
                            float dx, float dy, float dWidth, float dHeight) {
        try {
            Bitmap bitmap = sourceContext2D._getBitmap(); // source data
            Paint calculatePaint = new Paint();
            _setCompositeOperation(calculatePaint);
            calculatePaint.setShadowLayer(this.shadowBlur, this.shadowOffsetX, this.shadowOffsetY, Color.argb(this.shadowAlpha, this.shadowRed, this.shadowGreen, this.shadowBlue));

            // x0 and y0 hold the far edges; the swaps below keep left <= right and top <= bottom.
            float x0 = sx + sWidth, y0 = sy + sHeight;
            if (sx >= x0) {
                float t = sx;
                sx = x0;
                x0 = t;
            }
            if (sy >= y0) {
                float t = sy;
                sy = y0;
                y0 = t;
            }
            Rect calculateRectSource = new Rect((int) sx, (int) sy, (int) x0, (int) y0);

            x0 = dx + dWidth;
            y0 = dy + dHeight;
            if (dx >= x0) {
                float t = dx;
                dx = x0;
                x0 = t;
            }
            if (dy >= y0) {
                float t = dy;
                dy = y0;
                y0 = t;
            }
            RectF calculateRectDest = new RectF(dx, dy, x0, y0);

            canvas.drawBitmap(bitmap,
                    calculateRectSource,
                    calculateRectDest,
                    calculatePaint);
        } catch (Exception e) {
            CocosRuntimeLogJNI.Log(5, "rt_context2D_jni", "exception=" + e.getMessage());
            Log.e("rt_context2D_jni", "exception=" + e.getMessage());
        }

    }

    /**
     * Same rectangle handling as _drawImage, but the source is tmpBitmap, which _recreateTmpBitmap
     * sizes and clears.
     */
    private void _drawImageTmpBitmap(float sx, float sy, float sWidth, float sHeight, float dx, float dy, float dWidth, float dHeight) {
        try {
            Paint calculatePaint = new Paint();
            _setCompositeOperation(calculatePaint);
            calculatePaint.setShadowLayer(this.shadowBlur, this.shadowOffsetX, this.shadowOffsetY, Color.argb(this.shadowAlpha, this.shadowRed, this.shadowGreen, this.shadowBlue));

            float x0 = sx + sWidth, y0 = sy + sHeight;
            if (sx >= x0) {
                float t = sx;
                sx = x0;
                x0 = t;
            }
            if (sy >= y0) {
                float t = sy;
                sy = y0;
                y0 = t;
            }
            Rect calculateRectSource = new Rect((int) sx, (int) sy, (int) x0, (int) y0);

            x0 = dx + dWidth;
            y0 = dy + dHeight;
            if (dx >= x0) {
                float t = dx;
                dx = x0;
                x0 = t;
            }
            if (dy >= y0) {
                float t = dy;
                dy = y0;
                y0 = t;
            }
            RectF calculateRectDest = new RectF(dx, dy, x0, y0);

            canvas.drawBitmap(tmpBitmap,
                    calculateRectSource,
                    calculateRectDest,
                    calculatePaint);
        } catch (Exception e) {
            CocosRuntimeLogJNI.Log(5, "rt_context2D_jni", "exception=" + e.getMessage());
            Log.e("rt_context2D_jni", "exception=" + e.getMessage());
        }

    }

    /**
     * Paints a two-circle radial gradient without a shader. It steps a parameter t by 0.01,
     * computes a circle center and radius between the start and end circles for each t, clips the
     * canvas to that circle, and draws the target (rect, path or text) in the color the stops give
     * for t. Each clip intersects the ones before it, so later circles paint only where they
     * overlap earlier ones. All of this runs inside one save/restore, so no clip outlives the
     * call.
     */
    private void _drawRadialGradient(boolean isFillStyle, RectF dirtyRectRegion, Path calcuatePath, Paint paint, TextDrawCommand fillTextParam) {
        if (isFillStyle) {
            if (this.fillRadialGradient == null) {
                return;
            }
        } else {
            if (this.strokeRadialGradient == null) {
                return;
            }
        }
        this.canvas.save();
        Path clipPath = new Path();
        RadialGradientInfo gradientInfo = isFillStyle ? this.fillRadialGradient : this.strokeRadialGradient;

        // start circle lies inside the end circle
        final boolean eclipseX0D = gradientInfo.endY - gradientInfo.endRadius <= gradientInfo.startY - gradientInfo.startRadius
                && gradientInfo.endX - gradientInfo.endRadius <= gradientInfo.startX - gradientInfo.startRadius
                && gradientInfo.endY + gradientInfo.endRadius >= gradientInfo.startY + gradientInfo.startRadius
                && gradientInfo.endX + gradientInfo.endRadius >= gradientInfo.startX + gradientInfo.startRadius;

        // The t at which the radius r0 + t·(r1 - r0) reaches zero; e.g. r0 = 10 and r1 = 50 give
        // 10 / -40 = -0.25.
        final float endOffsetT = gradientInfo.startRadius / ( gradientInfo.startRadius - gradientInfo.endRadius); // t = r0 / (r0 - r1)

        RectF calcuateRect = _calculateRectRegion(dirtyRectRegion, calcuatePath, fillTextParam);
        // Bisection over t in [-20, 20] for the edge where the interpolated circle starts or stops
        // containing the whole drawn area; with no area it returns 0.
        float startT = _getCircleCotainRectNearestValue(calcuateRect, gradientInfo, -20f, 20f);
        float endT = endOffsetT;
        // Sets the two ends of the t range: the zero-radius t, and the containment t pushed 0.1
        // (ten steps) outward, down when the zero-radius t is positive and up otherwise.
        if (endOffsetT > 0) {
            endT = startT - 0.1f;
            startT = endOffsetT;
        } else {
            endT = endOffsetT;
            startT += 0.1f;
        }
        // When the start circle lies inside the end circle, t walks down from startT to endT;
        // otherwise it walks up from endT to startT.
        float t = eclipseX0D ? startT : endT;
        float overTarget = eclipseX0D ? endT : startT;
        float delta = eclipseX0D ? -0.01f : 0.01f;

        float lastX = -1;
        float lastY = -1;
        float lastR = -1;
        while (eclipseX0D ? t >= overTarget : t <= overTarget) {

            float x = PathFormatter.lerpCoord(gradientInfo.endX, gradientInfo.startX, t, gradientInfo.startX);

            float y = PathFormatter.lerpCoord(gradientInfo.endY, gradientInfo.startY, t, gradientInfo.startY);

            float r = PathFormatter.lerpCoord(gradientInfo.endRadius, gradientInfo.startRadius, t, gradientInfo.startRadius);
            // Color valid data filter
            if (r <= 0 || x < 0 || y < 0 ||
                    (Math.abs(x - lastX) < 0.5f && Math.abs(y - lastY) < 0.5f && Math.abs(r - lastR) < 0.5f)) {
                // Skipped steps are a non-positive radius, a center with a negative coordinate, or
                // a circle within half a pixel of the last one drawn; t still advances.
                t += delta;
                continue;
            }
            // Finds the stop that brackets t in the walking direction, and middleIndex is its
            // neighbour that way. Both stay inside the stop range, and for t below 0 or above 1
            // middleIndex becomes the first or last stop.
            int calculateStarIndex = _getColorStarIndex(t, gradientInfo.stops, eclipseX0D);
            int middleIndex = calculateStarIndex;
            if (eclipseX0D) {
                middleIndex --;
            } else {
                middleIndex ++;
            }
            if (middleIndex < 0 || t < 0) {
                middleIndex = 0;
            }
            if (middleIndex >= gradientInfo.stops.length - 1 || t > 1) {
                middleIndex = gradientInfo.stops.length - 1;
            }
            int startColor = gradientInfo.colors[calculateStarIndex];
            int endColor = gradientInfo.colors[middleIndex];
            // Fraction of the way from the start stop to its neighbour, e.g. stops 0 and 0.5 with
            // t = 0.2 give 0.4. When both indices match it stays 1, which still yields that one
            // color.
            float targetDeltaT = 1;
            if (calculateStarIndex != middleIndex) {
                float calcuateValue = Math.abs(t - gradientInfo.stops[calculateStarIndex]);
                float maxValue = Math.abs(gradientInfo.stops[calculateStarIndex] - gradientInfo.stops[middleIndex]);
                targetDeltaT = calcuateValue / maxValue;
            }
            // Each channel is interpolated linearly and truncated, e.g. alpha 0 to 255 at 0.4
            // gives 102.
            int alpha = (int)(Color.alpha(startColor) + (Color.alpha(endColor) - Color.alpha(startColor)) * targetDeltaT);
            int red = (int)(Color.red(startColor) + (Color.red(endColor) - Color.red(startColor)) * targetDeltaT);
            int green = (int)(Color.green(startColor) + (Color.green(endColor) - Color.green(startColor)) * targetDeltaT);
            int blue = (int)(Color.blue(startColor) + (Color.blue(endColor) - Color.blue(startColor)) * targetDeltaT);
            paint.setColor(Color.argb(alpha, red, green, blue));
            clipPath.reset();
            clipPath.addCircle(x,y, r, Path.Direction.CW);
            // Intersects with the clips from earlier steps; the save at the top of this method
            // undoes all of them.
            canvas.clipPath(clipPath);
            if (dirtyRectRegion != null) {
                canvas.drawRect(dirtyRectRegion, paint);
            } else if (calcuatePath != null) {
                canvas.drawPath(calcuatePath, paint);
            } else if (fillTextParam != null) {
                // For text the clip is narrowed further to the text box.
                if (calcuateRect != null) {
                    canvas.clipRect(calcuateRect);
                }
                canvas.drawText(fillTextParam.text, fillTextParam.x, fillTextParam.y, paint);
            }
            lastX = x;
            lastY = y;
            lastR = r;
            t += delta;
        }

        canvas.restore();
    }

    /**
     * Adds an elliptical arc. The arc is built in a separate path on the unrotated bounding box,
     * rotated about the center by rotation (radians), and then appended. Before that, a line runs
     * from the current point to the rotated start point so the contour connects; the rotated end
     * point becomes the current position, and the final moveTo starts a new contour there.
     */
    private void _ellipse(float x, float y, float radiusX, float radiusY, float rotation, float startAngle, float endAngle, boolean anticlockwise) {
        RectF rectF = new RectF();
        rectF.left = x - radiusX;
        rectF.top = y - radiusY;
        rectF.right = x + radiusX;
        rectF.bottom = y + radiusY;
        Offset2F offset2F = _getArcInfo(startAngle, endAngle, anticlockwise);
        Path ellipsePath = new Path();
        ellipsePath.arcTo(rectF, offset2F.x, offset2F.y);
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.setRotate((float) Math.toDegrees(rotation), x ,y);
        ellipsePath.transform(rotateMatrix);

        float startRadian = (float)Math.toRadians(offset2F.x);
        float startPointX = (float)(x + radiusX * Math.cos(startRadian));
        float startPointY = (float)PathFormatter.circleY(startRadian, radiusY, y);
        float[] startPoint = new float[2];
        rotateMatrix.mapPoints(startPoint, new float[] {startPointX, startPointY});
        path.lineTo(startPoint[0], startPoint[1]);

        final float endRadian = (float)Math.toRadians(offset2F.x + offset2F.y);
        final float endX = (float)(x + radiusX * Math.cos(endRadian));
        final float endY = (float)PathFormatter.circleY(endRadian, radiusY, y);
        float[] endPoint = new float[2];
        rotateMatrix.mapPoints(endPoint, new float[]{endX, endY});
        _saveCurrentPos(endPoint[0],  endPoint[1]);

        path.addPath(ellipsePath);
        this.path.moveTo(currentPoint.x, currentPoint.y);
    }

    /**
     * Fills the current path with the fill style, using the shared paint with anti-aliasing off,
     * unlike _fillRect. The alpha layer opens after canvas.save, so _restoreLayer closes it before
     * the matching restore, and the pattern clip set inside that save is undone with it. The
     * Xfermode is reset at the end because the same paint object serves later path draws.
     */
    private void _fill() {
        if (paint == null) {
            paint = new Paint();
        }
        if (path == null) {
            path = new Path();
        }
        paint.setAntiAlias(false);
        // set style
        _styleSet(paint, true);
        // set shadow
        paint.setShadowLayer(this.shadowBlur, this.shadowOffsetX, this.shadowOffsetY, Color.argb(this.shadowAlpha, this.shadowRed, this.shadowGreen, this.shadowBlue));
        // set fill mode
        paint.setStyle(Paint.Style.FILL);
        _setCompositeOperation(paint);
        this.canvas.save();

        RectF calculateRect = new RectF();
        // Path bounds in local coordinates; they size the alpha layer and the pattern clip.
        this.path.computeBounds(calculateRect, false);
        _setCurrentLayerAlpha(calculateRect);
        _setClipRegion(calculateRect, true);

        if (fillRadialGradient != null) {
            _drawRadialGradient(true, null, this.path, paint, null);
        }else {
            canvas.drawPath(this.path, paint);
        }

        _restoreLayer();
        this.canvas.restore();
        _resetCompositeOperation(paint);

    }

    /**
     * Writes pixels straight into canvasBitmap, bypassing the matrix, clip, globalAlpha and
     * composite mode. imageData is RGBA, four bytes per pixel in row order, and must hold
     * width*height*4 bytes; each pixel is repacked into the ARGB int that setPixels takes, e.g.
     * bytes 255,0,0,128 become 0x80FF0000. Sizes and offsets are truncated, and setPixels throws
     * if the block does not fit inside the bitmap.
     */
    private void _fillImageData(byte[] imageData, float width, float height, float dx, float dy) {
        int size = (int)(width * height);
        int[] colors = new int[size];
        // RGBA bytes to ARGB ints
        for (int i = 0; i < size; i++) {
            final int index = i * 4;
            final int alpha = imageData[index + 3] & 0xFF;
            final int red = imageData[index] & 0xFF;
            final int green = imageData[index + 1] & 0xFF;
            final int blue = imageData[index + 2] & 0xFF;
            colors[i] = alpha << 24 | red << 16 | green << 8 | blue;
        }
        canvasBitmap.setPixels(colors, 0, (int)width, (int)dx, (int)dy, (int)width, (int)height);
    }

    /**
     * Like _fill but for a rectangle, with its own anti-aliased Paint, so nothing carries over to
     * later draws and no mode reset is needed.
     */
    private void _fillRect(float x, float y, float width, float height) {
        Paint filRectPaint = new Paint();
        filRectPaint.setAntiAlias(true);
        // set style
        _styleSet(filRectPaint, true);
        // set fill mode
        filRectPaint.setStyle(Paint.Style.FILL);
        _setCompositeOperation(filRectPaint);
        // set shadow
        filRectPaint.setShadowLayer(this.shadowBlur, this.shadowOffsetX, this.shadowOffsetY, Color.argb(this.shadowAlpha, this.shadowRed, this.shadowGreen, this.shadowBlue));
        this.canvas.save();
        RectF rectF = new RectF(x, y, x + width, y + height);
        _setClipRegion(rectF, true);
        _setCurrentLayerAlpha(rectF);
        if (fillRadialGradient != null) {
            _drawRadialGradient(true, rectF, null, filRectPaint, null);
        } else {
            canvas.drawRect(rectF, filRectPaint);
        }

        _restoreLayer();
        this.canvas.restore();
    }

    /**
     * Fills text at (x,y) with the cached text paint. The alpha layer covers the whole canvas
     * because the text box is not yet known. With hasMaxWidth the paint is squeezed horizontally
     * and set back to scale 1 afterwards, so later measurements see normal widths.
     */
    private void _fillText(String text, float x, float y, float maxWidth, boolean hasMaxWidth) {
        this._createTextPaintIfNeeded();
        final float canvasWidth = this.canvas.getWidth();
        final float canvasHeight = this.canvas.getHeight();
        this._setCurrentLayerAlpha(new RectF(0, 0, canvasWidth, canvasHeight));

        _styleSet(textPaint, true);
        // set shadow
        textPaint.setShadowLayer(this.shadowBlur, this.shadowOffsetX, this.shadowOffsetY, Color.argb(this.shadowAlpha, this.shadowRed, this.shadowGreen, this.shadowBlue));
        this.textPaint.setStyle(Paint.Style.FILL);
        if (hasMaxWidth) { // maxWidth 大于0.将字体宽度变窄填充
            this._scaleX(this.textPaint, text, maxWidth);
        }
        Point2F convertPoint = _convertDrawPoint(new Point2F(x, y), text);
        float py = convertPoint.y - this.textPaint.getFontMetrics().descent; // 不减descent 位置相对上方
        _setCompositeOperation(textPaint);
        if (this.fillRadialGradient != null) {
            _drawRadialGradient(true, null, null, textPaint, new TextDrawCommand(text, convertPoint.x, py, this.textPaint));
        } else {
            this.canvas.drawText(text, convertPoint.x, py, this.textPaint);
        }

        if (hasMaxWidth) {
            if (this.textPaint.getTextScaleX() != 1f) {
                this.textPaint.setTextScaleX(1f);
            }
        }
        this._restoreLayer();
        _resetCompositeOperation(textPaint);
    }

    /**
     * Turns canvas radian angles into a start angle and a sweep in degrees for Path.arcTo. Whether
     * the span is more than a full turn is recorded before angles above 2π are reduced, so a full
     * circle survives the reduction. Clockwise pushes the end a turn forward when it lies before
     * the start, giving a positive sweep; anticlockwise pushes the start forward, giving a
     * negative one. The sweep is clamped to ±360; e.g. start 0, end π/2, anticlockwise gives start
     * 360 and sweep -270.
     */
    private Offset2F _getArcInfo(float startAngle, float endAngle, boolean anticlockwise) {
        boolean isLarge1 = (endAngle - startAngle) > 2 * Math.PI;
        boolean isLarge2 = (startAngle - endAngle) > 2 * Math.PI;
        if (startAngle > 2 * Math.PI) {
            startAngle %= (float) (2 * Math.PI);
        }
        if (endAngle > 2 * Math.PI) {
            endAngle %= (float) (2 * Math.PI);
        }
        if (!anticlockwise) {
            if (isLarge1 || startAngle > endAngle) {
                endAngle += (float) (2 * Math.PI);
            }
        } else {
            if (isLarge2 || endAngle > startAngle) {
                startAngle += 2 * Math.PI;
            }
        }
        final float offsetX = (float)Math.toDegrees(startAngle);
        final float offsetY = (float)Math.toDegrees(endAngle);
        float offset2F = offsetY - offsetX;
        if (offset2F < -360f) {
            offset2F = -360f;
        } else if (offset2F > 360f) {
            offset2F = 360f;
        }
        return new Offset2F(offsetX, offset2F);
    }

    /**
     * Read by _drawImage on the source context.
     */
    private Bitmap _getBitmap() {
        return this.canvasBitmap;
    }

    /**
     * Bisection for the boundary between circles that contain rect and circles that do not. Each
     * call tests the circle at the midpoint and keeps the half that holds the boundary, choosing
     * the side by whether the radius grows with t. It recurses until the interval is under 0.0001
     * wide, about 19 halvings from [-20, 20], and returns end.
     */
    private float _getCircleCotainRectNearestValue(RectF rect, RadialGradientInfo gradientInfo, float start, float end) {
        if (rect == null) {
            return 0;
        }

        float middleValue = (end + start) / 2;
        float radiusDelta = gradientInfo.endRadius - gradientInfo.startRadius;
        final boolean isAdd = radiusDelta > 0;
        float offsetX = PathFormatter.lerpCoord(gradientInfo.endX, gradientInfo.startX, middleValue, gradientInfo.startX);
        float offsetY = PathFormatter.lerpCoord(gradientInfo.endY, gradientInfo.startY, middleValue, gradientInfo.startY);
        boolean bInRect = _isRectInCircle(offsetX, offsetY, gradientInfo.startRadius + radiusDelta * middleValue, rect);
        if (Math.abs(start - end) < 0.0001) { // calculate converage
            return end;
        } else {
            if (bInRect) {
                if (isAdd) {
                    end = middleValue;
                } else {
                    start = middleValue;
                }
                return _getCircleCotainRectNearestValue(rect, gradientInfo, start, end);
            } else { // not in rect
                if (isAdd) {
                    start = middleValue;
                } else {
                    end = middleValue;
                }
                return _getCircleCotainRectNearestValue(rect, gradientInfo, start, end);
            }
        }
    }

    /**
     * Walking forward, returns the last stop at or below value: 0 if value is below every stop,
     * the last index if no stop is above it. Reversed, returns the first stop at or above value:
     * the last index if value is above every stop, 0 if none is below it. Both searches rely on
     * ascending stops; e.g. stops [0, 0.5, 1] with value 0.7 give 1 forward and 2 reversed.
     */
    private int _getColorStarIndex(float value, float[] stops, boolean isReverse) {
        if (isReverse) {
            final int maxStep = stops.length - 1;
            for (int i = maxStep; i >= 0; i--) {
                if (stops[i] < value) {
                    if (i == stops.length - 1) {
                        return i;
                    } else {
                        return i + 1;
                    }
                }
            }
            return 0;
        } else {
            final int maxStep = stops.length - 1;
            for (int i = 0; i <= maxStep; i++) {
                if (stops[i] > value) {
                    if (i == 0) {
                        return i;
                    }else {
                        return i - 1;
                    }
                }
            }
            return stops.length - 1;
        }
    }

    private float[] _getLineDash() {
        return lineDash;
    }

    /**
     * True only when all four corners lie inside the circle, which for a rectangle means the whole
     * of it is inside; corners exactly on the circle count as inside. The bounding-square test
     * rejects circles whose square does not cover the rect before any corner is checked.
     */
    private boolean _isRectInCircle(float offsetX, float offsetY, float radius, RectF rect) {

        // 简化判定-若圆的外接矩形不包含该矩形, 则直接返回false
        if (offsetX - radius > rect.left || offsetX + radius < rect.right || offsetY - radius > rect.top || offsetY + radius < rect.bottom) {
            return false;
        }
        // 判定矩阵4个角是否在园内(质点)
        if ((offsetX - rect.left) * (offsetX - rect.left) + (offsetY - rect.top) * (offsetY - rect.top) > radius * radius) {
            return false;
        }

        if ((offsetX - rect.left) * (offsetX - rect.left) + (offsetY - rect.bottom) * (offsetY - rect.bottom) > radius * radius) {
            return false;
        }

        if ((offsetX - rect.right) * (offsetX - rect.right) + (offsetY - rect.top) * (offsetY - rect.top) > radius * radius) {
            return false;
        }

        if ((offsetX - rect.right) * (offsetX - rect.right) + (offsetY - rect.bottom) * (offsetY - rect.bottom) > radius * radius) {
            return false;
        }
        return true;
    }

    private void _lineTo(float x, float y) {
        this.path.lineTo(x, y);
        this._saveCurrentPos(x, y);
    }

    /**
     * Measures with the cached text paint, building it first if the font has changed.
     */
    private float _measureText(String text) {
        this._createTextPaintIfNeeded();
        return textPaint.measureText(text);
    }

    /**
     * Height is descent - ascent, the line box without leading; ascent is negative, so ascent -37
     * and descent 10 give 47.
     */
    private Vector2F _measureTextReturnSize(String text) {
        this._createTextPaintIfNeeded();
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        return new Vector2F(_measureText(text), fontMetrics.descent - fontMetrics.ascent);
    }

    private void _moveTo(float x, float y) {
        this.path.moveTo(x, y);
        this._saveCurrentPos(x, y);
    }

    private void _quadraticCurveTo(float cpx, float cpy, float x, float y) {
        this.path.quadTo(cpx, cpy, x, y);
        this._saveCurrentPos(x, y);
    }

    /**
     * Returns an ARGB_8888 bitmap of the requested size, cleared to transparent, reusing the given
     * one where it can. The same size is just erased; a size that fits in the existing allocation
     * is reconfigured in place; anything larger recycles the old bitmap, so callers must replace
     * their reference. Example: 100x100 (40000 bytes) shrinking to 50x50 needs 10000 bytes and is
     * reconfigured.
     */
    private static Bitmap _recreateBitmap(Bitmap bitmap, int width, int height) {
        if(bitmap == null) {
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        final int originWidth = bitmap.getWidth();
        final int originHeight = bitmap.getHeight();
        if (width == originWidth && height == originHeight) {
            bitmap.eraseColor(Color.TRANSPARENT);
            return bitmap;
        }
        final int size = width * height * 4;
        if (size > bitmap.getAllocationByteCount()) {
            bitmap.recycle();
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        bitmap.reconfigure(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        return bitmap;
    }

    /**
     * Resets all drawing state and resizes the backing bitmap. Fractional sizes round up, e.g.
     * 10.2 x 5 gives an 11 x 5 bitmap. A zero width or height resets state but leaves the previous
     * bitmap attached.
     */
    private void _recreateBuffer(float width, float height, int textBaseline) {
        this._reset(textBaseline);
        if (width == 0 || height == 0) {
            return;
        }
        // 凑整到整像素
        final int bufferWidth = (int)Math.ceil(width);
        final int bufferHeight = (int)Math.ceil(height);
        canvasBitmap = _recreateBitmap(canvasBitmap, bufferWidth, bufferHeight);
        this.canvas.setBitmap(canvasBitmap);
    }

    /**
     * Stores and returns the same cleared bitmap.
     */
    private Bitmap _recreateTmpBitmap(int width, int height) {
        tmpBitmap = _recreateBitmap(tmpBitmap, width, height);
        return tmpBitmap;
    }

    /**
     * Adds a closed rectangle contour; the current position becomes the corner (x, y + height).
     */
    private void _rect(float x, float y, float width, float height) {
        if (this.path == null) {
            this._beginPath();
        }
        float x1 = x + width;
        float y1 = y + height;
        this.path.addRect(x, y, x1, y1, Path.Direction.CW);
        this._saveCurrentPos(x, y1);
    }

    /**
     * Returns every style field to its default and empties savedStates; the path is emptied but
     * kept, and canvas saves or layers are not popped here.
     */
    private void _reset(int textBaseline) {
        this._resetStyle(true);
        this._resetStyle(false);
        // Dropping paint makes the next fill or stroke build a fresh one with no leftover shader,
        // dash or mode.
        this.paint = null;
        if (this.path != null) {
            this.path.reset();
            this._saveCurrentPos(0, 0);
        }

        if (this.transformMatrix != null) {
            this.transformMatrix.reset();
            this.canvas.setMatrix(this.transformMatrix);
        }

        this.savedStates.clear();

        this.textAlign = 0;
        this.textBaseline = textBaseline;

        this.fillAlpha = 255;
        this.fillGreen = 0;
        this.fillBlue = 0;
        this.fillRed = 0;

        this.strokeRed = 0;
        this.strokeGreen = 0;
        this.strokeBlue = 0;
        this.strokeAlpha = 255;

        this.shadowRed = 0;
        this.shadowGreen = 0;
        this.shadowBlue = 0;
        this.shadowAlpha = 0;
        this.shadowBlur = 0;
        this.shadowOffsetX = 0;
        this.shadowOffsetY = 0;

        this.fontFamily = "Arial"; // todo: 默认字体和base 库字体一致
        // Makes the next text call rebuild the paint with the default font.
        this.textPaint = null;
        this.fontSize = 40;
        this.lineWidth = 1;
        this.fontBold = false;
        this.fontItalic = false;
        this.fontSmallCaps = false;
        this.fontOblique = false;
        this.lineCap = "butt";
        this.lineJoin = "miter";
        this.miterLimit = 10f;
        this.lineDash = null;
        this.lineDashOffset = 0;
        this.compositeOperation = "source-over";
        this.globalAlpha = 1;
        this.fillRule = Path.FillType.WINDING;

        // Region.Op values other than INTERSECT and DIFFERENCE are accepted by clipPath only below
        // API 28, hence the version check.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.P) { // 28
            canvas.clipPath(new Path(), Region.Op.UNION);
        }
    }

    /**
     * Needed only for the shared paints (paint and textPaint), which outlive one draw call.
     */
    private void _resetCompositeOperation(Paint paint) {
        if (paint == null) {
            return;
        }
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
    }

    /**
     * Clears every non-color style on one side so the plain color fields apply again; the color
     * fields themselves stay as they are.
     */
    private void _resetStyle(boolean isFillStyle) {
        if (isFillStyle) {
            this.fillGradient = null;
            this.fillShader = null;
            this.fillPattern = null;
            this.fillRadialGradient = null;
        } else {
            this.strokeGradient = null;
            this.strokeShader = null;
            this.strokePattern = null;
            this.strokeRadialGradient = null;
        }
    }

    private void _resetTransform() {
        this.transformMatrix.reset();
        this.canvas.setMatrix(this.transformMatrix);
    }

    /**
     * Pops one canvas save and one saved drawing state together. When the canvas holds only its
     * base save, nothing happens, so an unmatched restore does nothing.
     */
    private void _restoreContext() {
        if (this.canvas.getSaveCount() > 1) {
            this.canvas.restore();
            this._restoreDrawingStates();
        }
    }

    private void _restoreDrawingStates() {
        final boolean state = !this.savedStates.isEmpty();
        if (state) {
            // Pops the newest state written by _saveDrawingStates, then removes it. On an empty
            // stack nothing changes. The radial gradients are neither saved nor restored here.
            final CanvasState canvasState = this.savedStates.get(this.savedStates.size() - 1);

            // recover transform
            transformMatrix = new Matrix(canvasState.transform);
            // A copy is installed so that later edits to transformMatrix leave the saved states
            // alone.
            this.canvas.setMatrix(transformMatrix);

            // strokeStyle
            strokeAlpha = canvasState.strokeAlpha;
            strokeBlue = canvasState.strokeBlue;
            strokeGreen = canvasState.strokeGreen;
            strokeRed = canvasState.strokeRed;
            // Gradient, shader and pattern objects are shared rather than copied; nothing in this
            // class mutates them after creation.
            this.strokeGradient = canvasState.strokeGradient;
            this.strokeShader = canvasState.strokeShader;
            this.strokePattern = canvasState.strokePattern;

            // fillStyle
            fillAlpha = canvasState.fillAlpha;
            fillBlue = canvasState.fillBlue;
            fillGreen = canvasState.fillGreen;
            fillRed = canvasState.fillRed;
            this.fillGradient = canvasState.fillGradient;
            this.fillShader = canvasState.fillShader;
            this.fillPattern = canvasState.fillPattern;

            // shadow
            shadowRed = canvasState.shadowRed;
            shadowGreen = canvasState.shadowGreen;
            shadowBlue = canvasState.shadowBlue;
            shadowAlpha = canvasState.shadowAlpha;
            shadowBlur = canvasState.shadowBlur;
            this.shadowOffsetX = canvasState.shadowOffsetX;
            shadowOffsetY = canvasState.shadowOffsetY;

            // line
            this.lineWidth = canvasState.lineWidth;
            lineCap = canvasState.lineCap;
            lineJoin = canvasState.lineJoin;

            // font
            fontFamily = canvasState.fontFamily;
            fontSize = canvasState.fontSize;
            this.fontBold = canvasState.fontBold;
            this.fontItalic = canvasState.fontItalic;
            this.fontSmallCaps = canvasState.fontSmallCaps;
            this.fontOblique = canvasState.fontOblique;
            // Re creating text paint
            this.textPaint = this.runtimeFont.newPaint(fontFamily, (int) fontSize, fontBold, fontItalic, fontSmallCaps, fontOblique);

            // text align
            this.textAlign = canvasState.textAlignIndex;
            this.textBaseline = canvasState.textBaselineIndex;

            // lineDash
            lineDashOffset = canvasState.lineDashOffset;
            lineDash = canvasState.lineDash;

            miterLimit = canvasState.miterLimit;

            compositeOperation = canvasState.compositeOperation;

            globalAlpha = canvasState.globalAlpha;

            this.savedStates.remove(this.savedStates.size() - 1);
        }
    }

    /**
     * Closes the alpha layer opened for the current draw, popping any saves made after it too;
     * does nothing when no layer is open.
     */
    private void _restoreLayer() {
        if (this.layerSaveCount < 0) {
            return;
        }
        this.canvas.restoreToCount(this.layerSaveCount);
        this.layerSaveCount = -1;
    }

    /**
     * preRotate applies the rotation in the current local coordinates; angles arrive in radians
     * and Android takes degrees.
     */
    private void _rotate(float radian) {
        this.transformMatrix.preRotate((float) Math.toDegrees(radian));
        this.canvas.setMatrix(this.transformMatrix);
    }

    /**
     * Drawing state is pushed together with canvas.save so both stacks grow in step, and
     * _restoreContext pops them as a pair.
     */
    private void _saveContext() {
        this._saveDrawingStates();
        this.canvas.save();
    }

    /**
     * Stores a path point in device coordinates: with a matrix present the point is mapped through
     * it first, e.g. translate(10,0) turns (5,5) into (15,5). The null branch stores the point
     * unmapped.
     */
    private void _saveCurrentPos(float x, float y) {
        if (currentPoint == null) {
            currentPoint = new Point2F(x, y);
        } else {
            if (transformMatrix != null) {
                float[] targetPos = new float[2];
                float[] srcPos = new float[] {x, y};
                transformMatrix.mapPoints(targetPos, srcPos);
                x = targetPos[0];
                y = targetPos[1];
            }
            currentPoint.x = x;
            currentPoint.y = y;
        }
    }

    private void _saveDrawingStates() {
        // Each field goes into the state's field of the same name; _restoreDrawingStates reads
        // them back, so a change to one method must be mirrored in the other.
        CanvasState state = new CanvasState();

        // Copied so that later transforms do not change the saved one.
        state.transform = new Matrix(transformMatrix);

        state.strokeAlpha = strokeAlpha;
        state.strokeBlue = strokeBlue;
        state.strokeGreen = strokeGreen;
        state.strokeRed = strokeRed;
        state.strokeGradient = strokeGradient;
        state.strokeShader = strokeShader;
        state.strokePattern = strokePattern;

        state.fillAlpha = fillAlpha;
        state.fillBlue = fillBlue;
        state.fillGreen = fillGreen;
        state.fillRed = fillRed;
        state.fillGradient = fillGradient;
        state.fillShader = fillShader;
        state.fillPattern = fillPattern;

        state.shadowRed = shadowRed;
        state.shadowGreen = shadowGreen;
        state.shadowBlue = shadowBlue;
        state.shadowAlpha = shadowAlpha;
        state.shadowBlur = shadowBlur;
        state.shadowOffsetX = this.shadowOffsetX;
        state.shadowOffsetY = shadowOffsetY;

        state.lineWidth = this.lineWidth;
        state.lineCap = lineCap;
        state.lineJoin = lineJoin;

        // font
        state.fontFamily = fontFamily;
        state.fontSize = fontSize;
        state.fontBold = this.fontBold;
        state.fontItalic = this.fontItalic;
        state.fontSmallCaps = this.fontSmallCaps;
        state.fontOblique = this.fontOblique;

        // text align
        state.textAlignIndex = textAlign;
        state.textBaselineIndex = textBaseline;

        // lineDash
        state.lineDashOffset = lineDashOffset;
        // Shared by reference; _setLineDash always allocates a new array, so a saved dash array is
        // not changed afterwards.
        state.lineDash = lineDash;

        state.miterLimit = miterLimit;

        state.compositeOperation = compositeOperation;

        state.globalAlpha = globalAlpha;

        savedStates.add(state);
    }

    /**
     * Scales in local coordinates, before the existing transform.
     */
    private void _scale(float scaleX, float scaleY) {
        this.transformMatrix.preScale(scaleX, scaleY);
        this.canvas.setMatrix(this.transformMatrix);
    }

    /**
     * A negative maxWidth sets scale 0, so the text draws with no width. Otherwise the text is
     * squeezed only when wider than maxWidth: 200 px of text with maxWidth 150 gets scale 0.75,
     * and narrower text keeps its current scale.
     */
    private void _scaleX(TextPaint textPaint, String text, float maxWidth) {
        if (maxWidth < 0f) {
            textPaint.setTextScaleX(0f);
            return;
        }
        float width = _measureText(text);
        if (width - maxWidth > Float.MIN_VALUE) {
            textPaint.setTextScaleX(maxWidth / width);
        }
    }

    /**
     * For patterns that do not repeat both ways, clips the draw to where tiles should show:
     * repeat-x cuts the bottom at the pattern height, repeat-y cuts the right at the pattern
     * width, and no-repeat does both, each capped at the bounds' size. The new right and bottom
     * are those sizes themselves, so the clip runs from the bounds' left and top up to them; e.g.
     * a 20x20 no-repeat pattern with bounds (0,0,100,50) clips to (0,0,20,20).
     */
    private void _setClipRegion(RectF dirtyBound, boolean bIsFillStyle) {
        if ((fillPattern == null && bIsFillStyle) || (strokePattern == null && !bIsFillStyle)) { // empty
            return;
        }
        String repetition = bIsFillStyle ? fillPattern.source : strokePattern.source;
        if (repetition.equals("repeat")) {// no need clip
            return;
        }
        RectF calculatePattern = new RectF(dirtyBound.left, dirtyBound.top, dirtyBound.right, dirtyBound.bottom);
        float patternWidth = bIsFillStyle ? fillPattern.width : strokePattern.width;
        float patternHeight = Math.min(bIsFillStyle ? fillPattern.height : strokePattern.height, dirtyBound.bottom - dirtyBound.top);
        patternWidth = Math.min(patternWidth, dirtyBound.right - dirtyBound.left);
        switch (repetition) {
            case "repeat-x":
                calculatePattern.bottom = patternHeight;
                break;
            case "repeat-y":
                calculatePattern.right = patternWidth;
                break;
            case "no-repeat":
                calculatePattern.right = patternWidth;
                calculatePattern.bottom = patternHeight;
                break;
        }
        canvas.clipRect(calculatePattern);
    }

    /**
     * Maps the stored operation name to a PorterDuff mode on the paint; names not listed, such as
     * copy or multiply, fall back to SRC_OVER.
     */
    private void _setCompositeOperation(Paint paint) {
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_OVER;
        switch (compositeOperation) {
            case "source-over": // default
                mode = PorterDuff.Mode.SRC_OVER;
                break;
            case "source-in":
                mode = PorterDuff.Mode.SRC_IN;
                break;
            case "source-out":
                mode = PorterDuff.Mode.SRC_OUT;
                break;
            case "source-atop":
                mode = PorterDuff.Mode.SRC_ATOP;
                break;
            case "destination-over":
                mode = PorterDuff.Mode.DST_OVER;
                break;
            case "destination-in":
                mode = PorterDuff.Mode.DST_IN;
                break;
            case "destination-out":
                mode = PorterDuff.Mode.DST_OUT;
                break;
            case "destination-atop":
                mode = PorterDuff.Mode.DST_ATOP;
                break;
            case "darken":
                mode = PorterDuff.Mode.DARKEN;
                break;
            case "lighten":
                mode = PorterDuff.Mode.LIGHTEN;
                break;
            case "xor":
                mode = PorterDuff.Mode.XOR;
                break;
            case "overlay":
                mode = PorterDuff.Mode.OVERLAY;
                break;
            case "screen":
                mode = PorterDuff.Mode.SCREEN;
                break;
            default:
                break;
        }
        paint.setXfermode(new PorterDuffXfermode(mode));
    }

    /**
     * Opens an offscreen layer when globalAlpha is not 1, so the whole draw is blended once at
     * that alpha; the returned save count is kept for _restoreLayer.
     */
    private void _setCurrentLayerAlpha(RectF rectF) {
        if (Math.abs(this.globalAlpha - 1) < Float.MIN_VALUE) {
            return;
        }
        this.layerSaveCount = this.canvas.saveLayerAlpha(rectF, (int) (this.globalAlpha * 255));
    }

    /**
     * DashPathEffect is given the array as stored; _setLineDash makes its length even.
     */
    private void _setDash(Paint paint) {
        if (paint == null) {
            return;
        }
        if (lineDash == null) {
            // resetStatus
            paint.setPathEffect(null);
            return;
        }
        paint.setPathEffect(new DashPathEffect(lineDash, lineDashOffset));
    }

    /**
     * Scales 0..1 components to 0..255 rounding up, e.g. 0.5 gives ceil(127.5) = 128, then clears
     * any gradient or pattern fill so that the color takes effect.
     */
    private void _setFillStyle(float r, float g, float b, float a) {
        this.fillRed = (int)Math.ceil(r * 255f);
        this.fillGreen = (int)Math.ceil(g * 255f);
        this.fillBlue = (int)Math.ceil(b * 255f);
        this.fillAlpha = (int)Math.ceil(a * 255f);
        _resetStyle(true);
    }

    private void _setGlobalAlpha(float alpha) {
        this.globalAlpha = alpha;
    }

    private void _setGlobalCompositeOperation(String operation) {
        this.compositeOperation = operation;
    }

    private void _setLineCap(String lineCap) {
        this.lineCap = lineCap;
    }

    /**
     * Copies the segments, doubling an odd-length list so DashPathEffect gets an even count: [5,
     * 3, 2] becomes [5, 3, 2, 5, 3, 2]. null clears dashing, and an empty array stays empty.
     */
    private void _setLineDash(float[] segments) {
        if (segments == null) {
            this.lineDash = null;
            return;
        }

        final boolean odd = segments.length % 2 > 0;
        int loopCount = segments.length;
        if (odd) { // length return
            loopCount *= 2;
        }
        this.lineDash = new float[loopCount];
        System.arraycopy(segments, 0, this.lineDash, 0, segments.length); // current array
        if (odd) { // repeat array
            System.arraycopy(segments, 0, this.lineDash, segments.length, segments.length);
        }
    }

    private void _setLineDashOffset(float lineDashOffset) {
        this.lineDashOffset = lineDashOffset;
    }

    private void _setLineJoin(String lineJoin) {
        this.lineJoin = lineJoin;
    }

    private void _setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    private void _setMiterLimit(float miterLimit) {
        this.miterLimit = miterLimit;
    }

    /**
     * Stored at half the given value, so 10 becomes a setShadowLayer radius of 5.
     */
    private void _setShadowBlur(float shadowBlur) {
        this.shadowBlur = shadowBlur * 0.5f;
    }

    /**
     * Same 0..255 rounding as _setFillStyle; there are no style objects to clear.
     */
    private void _setShadowColor(float r, float g, float b, float a) {
        this.shadowRed = (int)Math.ceil(r * 255f);
        this.shadowGreen = (int)Math.ceil(g * 255f);
        this.shadowBlue = (int)Math.ceil(b * 255f);
        this.shadowAlpha = (int)Math.ceil(a * 255f);
    }

    private void _setShadowOffsetX(float shadowOffsetX) {
        this.shadowOffsetX = shadowOffsetX;
    }

    private void _setShadowOffsetY(float shadowOffsetY) {
        this.shadowOffsetY = shadowOffsetY;
    }

    /**
     * Unknown names leave the cap as it was, which on the shared paint can be the cap from an
     * earlier draw.
     */
    private void _setStrokeCap(Paint paint) {
        switch (lineCap) {
            case "butt":
                paint.setStrokeCap(Paint.Cap.BUTT);
                break;
            case "round":
                paint.setStrokeCap(Paint.Cap.ROUND);
                break;
            case "square":
                paint.setStrokeCap(Paint.Cap.SQUARE);
                break;
        }
    }

    /**
     * Unknown names leave the join unchanged, as with caps.
     */
    private void _setStrokeJoin(Paint paint) {
        switch (lineJoin) {
            case "miter":
                paint.setStrokeJoin(Paint.Join.MITER);
                break;
            case "round":
                paint.setStrokeJoin(Paint.Join.ROUND);
                break;
            case "bevel":
                paint.setStrokeJoin(Paint.Join.BEVEL);
                break;
        }
    }

    /**
     * Same rounding as _setFillStyle, clearing the stroke styles instead.
     */
    private void _setStrokeStyle(float r, float g, float b, float a) {
        this.strokeRed = (int)Math.ceil(r * 255f);
        this.strokeGreen = (int)Math.ceil(g * 255f);
        this.strokeBlue = (int)Math.ceil(b * 255f);
        this.strokeAlpha = (int)Math.ceil(a * 255f);
        _resetStyle(false);
    }

    private void _setTextAlign(int align) {
        this.textAlign = align;
    }

    private void _setTextBaseline(int baseline) {
        this.textBaseline = baseline;
    }

    /**
     * Replaces the transform with canvas matrix (a,b,c,d,e,f). Android stores the matrix row-major
     * as scaleX, skewX, transX, skewY, scaleY, transY, then perspective, so a,c,e fill the first
     * row and b,d,f the second; e.g. (1,0,0,1,10,20) is a translation by (10,20).
     */
    private void _setTransform(float a, float b, float c, float d, float e, float f) {
        this.transformMatrix.reset();
        float values[] = {a, c, e, b, d, f, 0, 0, 1}; // android Matrix layout
        this.transformMatrix.setValues(values);
        this.canvas.setMatrix(this.transformMatrix);
    }

    /**
     * Strokes the current path with the shared paint and anti-aliasing on. No composite mode is
     * set here, so the paint keeps the SRC_OVER that _fill resets to or that a new Paint starts
     * with.
     */
    private void _stroke() {
        if (paint == null) {
            paint = new Paint();
        }
        if (this.path == null) {
            this.path = new Path();
        }
        paint.setAntiAlias(true);
        _strokeSetting(paint);
        this.canvas.save();

        RectF calculateRect = new RectF();
        this.path.computeBounds(calculateRect, false);
        _setClipRegion(calculateRect, false);
        _setCurrentLayerAlpha(calculateRect);
        if (strokeRadialGradient != null) {
            _drawRadialGradient(false, null, path, paint, null);
        } else {
            canvas.drawPath(path, paint);
        }

        _restoreLayer();
        this.canvas.restore();
    }

    /**
     * Strokes a rectangle with its own Paint; the pattern clip and alpha layer use the rect
     * itself.
     */
    private void _strokeRect(float x, float y, float width, float height) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        this._strokeSetting(paint);

        this.canvas.save();
        RectF rectF = new RectF(x, y, x + width, y + height);
        this._setClipRegion(rectF, false);
        _setCurrentLayerAlpha(rectF);
        if (strokeRadialGradient != null) {
            _drawRadialGradient(false, rectF, null, paint, null);
        } else {
           canvas.drawRect(rectF, paint);
        }
        _restoreLayer();
        this.canvas.restore();
    }

    /**
     * Puts every stroke attribute on one paint, for both path and text strokes: style and color,
     * shadow, style STROKE, miter limit, width, cap, join and dash.
     */
    private void _strokeSetting(Paint paint) {
        _styleSet(paint, false);
        paint.setShadowLayer(this.shadowBlur, this.shadowOffsetX, this.shadowOffsetY, Color.argb(this.shadowAlpha, this.shadowRed, this.shadowGreen, this.shadowBlue));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeMiter(this.miterLimit);
        paint.setStrokeWidth(this.lineWidth);
        this._setStrokeCap(paint);
        this._setStrokeJoin(paint);
        this._setDash(paint);
    }

    /**
     * Mirrors _fillText with stroke settings on the shared text paint, which keeps style STROKE
     * until the next _fillText sets FILL; no composite mode is applied here.
     */
    private void _strokeText(String text, float x, float y, float maxWidth, boolean hasMaxWidth) {
        this._createTextPaintIfNeeded();
        final float canvasWidth = this.canvas.getWidth();
        final float canvasHeight = this.canvas.getHeight();
        this._setCurrentLayerAlpha(new RectF(0, 0, canvasWidth, canvasHeight));

        this._strokeSetting(this.textPaint);

        if (hasMaxWidth) { // maxWidth 大于0.将字体宽度变窄填充
            this._scaleX(this.textPaint, text, maxWidth);
        }
        Point2F convertPoint = _convertDrawPoint(new Point2F(x, y), text);
        float py = convertPoint.y - this.textPaint.getFontMetrics().descent; // 不减descent 位置相对上方
        if (this.strokeRadialGradient != null) {
            _drawRadialGradient(false, null, null, textPaint, new TextDrawCommand(text, convertPoint.x, py, this.textPaint));
        } else {
            this.canvas.drawText(text, convertPoint.x, py, this.textPaint);
        }

        if (hasMaxWidth) {
            if (this.textPaint.getTextScaleX() != 1f) {
                this.textPaint.setTextScaleX(1f);
            }
        }
        this._restoreLayer();
    }

    /**
     * Puts the fill or stroke style on a paint in this order: linear gradient, pattern shader,
     * radial gradient, then solid color. With a radial gradient the paint is left alone because
     * _drawRadialGradient sets solid colors itself. Setting a shader leaves the paint's earlier
     * color in place, and its alpha still scales the shader.
     */
    private void _styleSet(Paint paint, boolean bIsFillStyle) {
        if (paint == null) {
            return;
        }
        if (bIsFillStyle) {
            if (fillGradient != null) {
                paint.setShader(fillGradient);
                return;
            } else if (fillShader != null) {
                paint.setShader(fillShader);
                return;
            } else if (this.fillRadialGradient != null) { // only draw radial gradient
                return;
            }  else {
                paint.setShader(null);
                paint.setARGB(fillAlpha, fillRed, fillGreen, fillBlue);
            }
        }else {
            if (strokeGradient != null) {
                paint.setShader(strokeGradient);
            } else if (strokeShader != null) {
                paint.setShader(strokeShader);
            } else if (this.strokeRadialGradient != null) {
                return;
            } else{
                paint.setShader(null);
                paint.setARGB(strokeAlpha, strokeRed, strokeGreen, strokeBlue);
            }
        }
    }

    /**
     * preConcat multiplies the given matrix on the right, so it acts in local coordinates; e.g.
     * after translate(10,0), transform(2,0,0,2,0,0) scales about the translated origin.
     */
    private void _transform(float a, float b, float c, float d, float e, float f) {
        Matrix m = new Matrix();
        float[] values = {a, c, e, b, d, f, 0, 0, 1};
        m.setValues(values);
        this.transformMatrix.preConcat(m);
        this.canvas.setMatrix(this.transformMatrix);
    }

    /**
     * Translates in local coordinates, before the existing transform.
     */
    private void _translate(float x, float y) {
        this.transformMatrix.preTranslate(x, y);
        this.canvas.setMatrix(this.transformMatrix);
    }

    /**
     * Stores the font and drops textPaint so the next text call rebuilds it; the last flag is
     * stored as fontOblique and passed to newPaint in that slot.
     */
    private void _updateFont(String fontFamily, float fontSize, boolean fontBold, boolean fontItalic, boolean fontSmallCaps, boolean fontUnderline) {
        this.fontFamily = fontFamily;
        this.fontSize = fontSize;
        this.fontBold = fontBold;
        this.fontItalic = fontItalic;
        this.fontSmallCaps = fontSmallCaps;
        this.fontOblique = fontUnderline;
        textPaint = null;
    }
}
