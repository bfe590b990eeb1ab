/*
 * Builds TextPaint objects from font attributes, measures line height, and loads custom typefaces
 * into typefaceCache keyed by family name. newPaint uses a cached typeface for the family when one
 * exists, otherwise Typeface.create with the family name. _loadTypeface must run first for a
 * custom family to be found.
 */
package com.cocos.game;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.util.HashMap;

class ModuleRuntimeFontJNI {

    public ModuleRuntimeFontJNI() {}

    public TextPaint newPaint(String font, float size, boolean isBold, boolean isItalic, boolean isOblique, boolean isSmallCaps){
        TextPaint paint = new TextPaint();
        paint.setTextSize(size);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        if (isBold) {
            // Fake bold is applied on top of the BOLD style flag chosen below.
            paint.setFakeBoldText(true);
        }
        // A cache miss returns null, which falls through to creating the typeface by family name.
        Typeface typeface = (Typeface) typefaceCache.get(font);
        int paintFlag = Typeface.NORMAL;
        if(isBold && isItalic){
            paintFlag = Typeface.BOLD_ITALIC;
        }else if(isBold){
            paintFlag = Typeface.BOLD;
        }else if(isItalic){
            paintFlag = Typeface.ITALIC;
        }
        paint.setTypeface(typeface != null ? Typeface.create(typeface, paintFlag) : Typeface.create(font, paintFlag));
        if (isOblique) {
            // A negative skew of -0.25 slants the glyphs to imitate oblique text.
            paint.setTextSkewX(-0.25f);
        }
        if (isSmallCaps) {
            // "smcp" is the OpenType small-capitals feature.
            paint.setFontFeatureSettings("smcp");
        }
        return paint;
    }

    private float _getTextLineHeight(String font, String sizeName, float fontSize, String fontFamily, String text){
        boolean isBold = false;
        // Bold is taken from sizeName and italic from font, as the code reads them.
        if(sizeName.equalsIgnoreCase("bold")){
            isBold = true;
        }
        boolean isItalic = false;
        if(font.equalsIgnoreCase("italic")){
            isItalic = true;
        }
        TextPaint mPaint = newPaint(fontFamily, fontSize, isBold, isItalic, false, false);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Line height is descent minus ascent plus one; ascent is negative, so ascent -30 and
        // descent 8 give 39.
        return fm.descent - fm.ascent + 1;
    }

    /**
     * Maps a family name to a Typeface; only _loadTypeface fills it.
     */
    public final HashMap typefaceCache = new HashMap();

    private boolean _loadTypeface(Context context, String fontFamily, String typefaceName){
        if(!typefaceCache.containsKey(fontFamily)){
            try {
                Typeface typeface = null;
                // An absolute path loads from the file system; any other name is read from the
                // app's assets.
                if (typefaceName.startsWith("/")) {
                    typeface = Typeface.createFromFile(typefaceName);
                } else if(context != null){
                    if(typefaceName.startsWith("@assets/")){
                        // The 8-character prefix is stripped, so "@assets/fonts/a.ttf" becomes
                        // "fonts/a.ttf".
                        typefaceName = typefaceName.substring(8);
                    }
                    typeface = Typeface.createFromAsset(context.getAssets(), typefaceName);
                }
                if(typeface != null) {
                    typefaceCache.put(fontFamily, typeface);
                }
                return true;
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }else{
            // A family that is already cached returns true without reloading, so the first load
            // for a family name stays in place.
            return true;
        }
        return false;
    }

    private static native void NativeInit();

    static {
        NativeInit();
    }
}
