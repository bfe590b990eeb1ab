/*
 * Checks canvas text, fonts and gradients against real Android rendering. Each test starts from a
 * 200 by 60 buffer and a 40 px sans-serif font, set through the same reflective "_" calls the
 * engine makes. It then draws and scans the bitmap with inked to find where the matching pixels
 * landed. Expected sizes come from a TextPaint built by the same font module, so they follow the
 * platform's own metrics rather than fixed numbers. Tests that draw twice call _recreateBuffer in
 * between, so the second drawing is judged on an empty bitmap.
 */
package com.cocos.game;

import static com.cocos.game.EngineSide.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Canvas 2D text and fonts as the engine drives them: it builds ModuleRuntimeFontJNI and
 * ModuleContext2DJNI, calls their "_" methods and reads the bitmap back. Real metrics and pixels
 * (native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Canvas2DJobTest extends EngineJobTest {
    private ModuleRuntimeFontJNI fonts;
    private ModuleContext2DJNI ctx;

    @Before
    public void setUp() {
        fonts = new ModuleRuntimeFontJNI();
        // The context receives the font module in its constructor, and the font test below loads
        // typefaces through that same instance.
        ctx = EngineSide.construct(ModuleContext2DJNI.class, new Class<?>[]{ModuleRuntimeFontJNI.class}, fonts);
        call(ctx, "_recreateBuffer", 200f, 60f, 3);
        call(ctx, "_updateFont", "sans-serif", 40f, false, false, false, false);
    }

    private Bitmap bitmap() {
        // Reads the bitmap through the call the engine itself uses, so assertions see what the
        // engine would read.
        return (Bitmap) call(ctx, "_getBitmap");
    }

    /** Bounds {minX, minY, maxX, maxY} of the pixels for which the test holds, or null. */
    private int[] inked(java.util.function.IntPredicate pixel) {
        Bitmap b = bitmap();
        // Minimums start at MAX_VALUE and maximums at -1, so the first matching pixel sets all
        // four; hits at (3,4) and (7,2) give {3,2,7,4}. If nothing matches, maxX stays -1 and null
        // is returned.
        int[] r = {Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1};
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (pixel.test(b.getPixel(x, y))) {
                    r[0] = Math.min(r[0], x);
                    r[1] = Math.min(r[1], y);
                    r[2] = Math.max(r[2], x);
                    r[3] = Math.max(r[3], y);
                }
            }
        }
        return r[2] < 0 ? null : r;
    }

    private static boolean reddish(int c) {
        // Requires strong red with little green or blue and alpha above 128, so faint antialiased
        // edge pixels do not widen the bounds.
        return Color.alpha(c) > 128 && Color.red(c) > 128 && Color.green(c) < 100 && Color.blue(c) < 100;
    }

    @Test
    public void measuresAndFillsTextIntoTheBitmapTheEngineReads() {
        // _measureText gives the advance width; _measureTextReturnSize pairs that width with the
        // line height, checked below as descent minus ascent.
        float width = (Float) call(ctx, "_measureText", "Hello");
        Vector2F size = (Vector2F) call(ctx, "_measureTextReturnSize", "Hello");
        TextPaint paint = fonts.newPaint("sans-serif", 40, false, false, false, false);
        Paint.FontMetrics fm = paint.getFontMetrics();
        assertEquals(paint.measureText("Hello"), width, 0.01f);
        assertTrue(width > 50);
        assertEquals(width, size.x, 0.01f);
        assertEquals(fm.descent - fm.ascent, size.y, 0.01f);

        // Colour channels are floats from 0 to 1, so this is opaque red; with baseline mode 0 the
        // test expects no ink above y 5.
        call(ctx, "_setFillStyle", 1f, 0f, 0f, 1f);
        call(ctx, "_setTextBaseline", 0);
        call(ctx, "_fillText", "Hello", 10f, 5f, 0f, false);
        int[] ink = inked(Canvas2DJobTest::reddish);
        assertTrue(ink != null);
        // Ink may start a few pixels right of x 10 because of side bearing, but must end within
        // one pixel of 10 plus the measured width.
        assertTrue(ink[0] >= 10 && ink[0] < 16);
        assertTrue(ink[2] <= 10 + width + 1);
        assertTrue("top " + ink[1], ink[1] >= 5);
    }

    @Test
    public void alignmentMovesTheTextAndMaxWidthSqueezesIt() {
        call(ctx, "_setFillStyle", 1f, 0f, 0f, 1f);
        float width = (Float) call(ctx, "_measureText", "Mid");
        // Alignment 1 centres the text on x, so the midpoint of the ink must be within 3 px of
        // 100.
        call(ctx, "_setTextAlign", 1);
        call(ctx, "_fillText", "Mid", 100f, 45f, 0f, false);
        int[] centred = inked(Canvas2DJobTest::reddish);
        assertEquals(100, (centred[0] + centred[2]) / 2f, 3);

        call(ctx, "_recreateBuffer", 200f, 60f, 3);
        call(ctx, "_setFillStyle", 1f, 0f, 0f, 1f);
        call(ctx, "_setTextAlign", 2);
        // Alignment 2 right-aligns at x 190; with max width set to half the measured width and the
        // flag true, the text is squeezed, so a 60 px word must draw within 32 px. Measuring
        // afterwards still returns the unsqueezed width.
        call(ctx, "_fillText", "Mid", 190f, 45f, width / 2, true);
        int[] squeezed = inked(Canvas2DJobTest::reddish);
        assertTrue(squeezed[2] <= 190);
        assertTrue(squeezed[2] - squeezed[0] <= width / 2 + 2);
        assertEquals(width, (Float) call(ctx, "_measureText", "Mid"), 0.01f);
    }

    @Test
    public void strokedTextWithAShadowDrawsOutlineAndOffsetShadow() {
        call(ctx, "_updateFont", "sans-serif", 40f, true, false, false, false);
        call(ctx, "_setStrokeStyle", 0f, 0f, 1f, 1f);
        call(ctx, "_setLineWidth", 2f);
        // A stroked O leaves its inside untouched, so the pixel at the centre of the blue
        // outline's bounds must be fully transparent.
        call(ctx, "_strokeText", "O", 20f, 45f, 0f, false);
        int[] outline = inked(c -> Color.alpha(c) > 128 && Color.blue(c) > 128);
        assertTrue(outline != null);
        int midX = (outline[0] + outline[2]) / 2;
        int midY = (outline[1] + outline[3]) / 2;
        assertEquals(0, Color.alpha(bitmap().getPixel(midX, midY)));

        call(ctx, "_recreateBuffer", 200f, 60f, 3);
        call(ctx, "_setFillStyle", 1f, 0f, 0f, 1f);
        call(ctx, "_setShadowColor", 0f, 1f, 0f, 1f);
        call(ctx, "_setShadowBlur", 2f);
        // With a 60 px x offset, the leftmost green shadow pixel must lie 60 px, within 2, right
        // of the leftmost red text pixel.
        call(ctx, "_setShadowOffsetX", 60f);
        call(ctx, "_fillText", "I", 20f, 45f, 0f, false);
        int[] text = inked(Canvas2DJobTest::reddish);
        // A lower alpha bar than reddish, because the blur spreads the shadow and thins its edges.
        int[] shadow = inked(c -> Color.alpha(c) > 60 && Color.green(c) > 100 && Color.red(c) < 100);
        assertEquals(60, shadow[0] - text[0], 2);
    }

    @Test
    public void linearAndRadialGradientsColourTheFill() {
        int red = Color.RED, blue = Color.BLUE;
        // A horizontal gradient from red at x 0 to blue at x 200, so pixels near either end show
        // almost the pure stop colour.
        call(ctx, "_applyStyleLinear", true, 0f, 0f, 200f, 0f, new float[]{0f, 1f}, new int[]{red, blue});
        call(ctx, "_fillRect", 0f, 0f, 200f, 60f);
        assertTrue(reddish(bitmap().getPixel(2, 30)));
        assertTrue(Color.blue(bitmap().getPixel(197, 30)) > 200 && Color.red(bitmap().getPixel(197, 30)) < 50);
        // a path filled with the gradient and then with a solid colour ends solid
        call(ctx, "_rect", 0f, 0f, 200f, 60f);
        call(ctx, "_fill");
        call(ctx, "_setFillStyle", 0f, 1f, 0f, 1f);
        // Filling the same path again after switching to solid green replaces the gradient, so the
        // right end that was blue now reads exactly green.
        call(ctx, "_fill");
        assertEquals(Color.GREEN, bitmap().getPixel(197, 30));

        call(ctx, "_recreateBuffer", 200f, 60f, 3);
        // A radial gradient from radius 0 to radius 60 around (100,30); x 155 is 55 px out and
        // close to the blue stop. (100,5) is 25 px away, inside the circle, so it must be painted.
        call(ctx, "_applyStyleRadial", true, 100f, 30f, 0f, 100f, 30f, 60f, new float[]{0f, 1f}, new int[]{red, blue});
        call(ctx, "_fillRect", 0f, 0f, 200f, 60f);
        int centre = bitmap().getPixel(100, 30);
        int edge = bitmap().getPixel(155, 30);
        assertTrue(Color.red(centre) > Color.blue(centre));
        assertTrue(Color.blue(edge) > Color.red(edge));
        assertNotEquals(0, Color.alpha(bitmap().getPixel(100, 5)));
    }

    @Test
    public void aLoadedFontIsUsedByItsFamilyName() throws Exception {
        // Copied out of the test resources to a real file, because _loadTypeface takes a
        // filesystem path.
        File font = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clock.ttf");
        try (InputStream in = Canvas2DJobTest.class.getClassLoader().getResourceAsStream("fonts/AndroidClock.ttf")) {
            Files.copy(in, font.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Before loading, "clock" is not a known family, so this height comes from a fallback; it
        // only has to differ from the height after loading.
        float before = (Float) call(fonts, "_getTextLineHeight", "normal", "normal", 30f, "clock", "12:30");

        assertEquals(true, call(fonts, "_loadTypeface", RuntimeEnvironment.getApplication(), "clock", font.getAbsolutePath()));

        float after = (Float) call(fonts, "_getTextLineHeight", "normal", "normal", 30f, "clock", "12:30");
        Paint.FontMetrics fm = fonts.newPaint("clock", 30, false, false, false, false).getFontMetrics();
        // Once loaded, the family name resolves to the new font, and the reported line height is
        // its metric height plus one.
        assertEquals(fm.descent - fm.ascent + 1, after, 0.01f);
        assertNotEquals(before, after, 0.01f);
        // A second load under a family that is already registered returns true even with a null
        // context and a missing file. A new family with a missing file returns false.
        assertEquals(true, call(fonts, "_loadTypeface", null, "clock", "/not/there.ttf"));
        assertFalse((Boolean) call(fonts, "_loadTypeface", RuntimeEnvironment.getApplication(), "other", "/not/there.ttf"));
    }
}
