/*
 * Reads a text-appearance style into fields and applies them to a TextPaint. A font is resolved in
 * this order: the font resource through ResourcesCompat (synchronously in loadFont, asynchronously
 * in fetchFontAsync), then the family name, then a generic family chosen by typefaceIndex.
 * fontLoaded means no more loading is needed; it is also set on failure, so a failure is not
 * retried. applyToPaint applies a fallback at once and the fetched font later through
 * PaintFontCallback.
 */
package app.typography;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

public final class TextAppearanceSpec {
  public final ColorStateList shadowColor;
  public final float shadowDx;
  public final float shadowDy;
  public final float shadowRadius;
  public ColorStateList textColor;
  public Typeface font;
  public final int textStyle;
  public final boolean hasLetterSpacing;
  public final float letterSpacing;
  public float textSize;
  public boolean fontLoaded = false;
  public final int typefaceIndex;
  public final int fontResId;
  public final String fontFamily;

  public TextAppearanceSpec(Context context, int i) {
    // The numbers passed to typedArray are positions in this styleable array, used as they appear
    // here.
    TypedArray typedArray = context.obtainStyledAttributes(i, styleable.StyleableArrays.textAppearance);
    this.textSize = typedArray.getDimension(0, 0.0f);
    this.textColor = ThemeResources.getColorStateList(context, typedArray, 3);
    ThemeResources.getColorStateList(context, typedArray, 4);
    ThemeResources.getColorStateList(context, typedArray, 5);
    this.textStyle = typedArray.getInt(2, 0);
    this.typefaceIndex = typedArray.getInt(1, 1);
    // Position 12 is preferred when it is set, otherwise 10. Both the resource id and the family
    // name come from that same position.
    int fontFamilyIndex = 12;
    if (!typedArray.hasValue(12)) {
      fontFamilyIndex = 10;
    }
    this.fontResId = typedArray.getResourceId(fontFamilyIndex, 0);
    this.fontFamily = typedArray.getString(fontFamilyIndex);
    typedArray.getBoolean(14, false);
    this.shadowColor = ThemeResources.getColorStateList(context, typedArray, 6);
    this.shadowDx = typedArray.getFloat(7, 0.0f);
    this.shadowDy = typedArray.getFloat(8, 0.0f);
    this.shadowRadius = typedArray.getFloat(9, 0.0f);
    // The first TypedArray is recycled before the second one is obtained; neither is used after
    // being recycled.
    typedArray.recycle();
    TypedArray spacingArray = context.obtainStyledAttributes(i, styleable.StyleableArrays.letterSpacingAppearance);
    // hasLetterSpacing tells an unset value apart from an explicit 0. applyTypeface sets letter
    // spacing only when the style declares it.
    this.hasLetterSpacing = spacingArray.hasValue(0);
    this.letterSpacing = spacingArray.getFloat(0, 0.0f);
    spacingArray.recycle();
  }

  public void resolveTypeface() {
    // A font that is already set is kept. Otherwise the family name is tried first, then
    // typefaceIndex: 1 gives sans serif, 2 serif, 3 monospace, and any other value the default.
    // For example, the default index 1 with textStyle 0 gives a plain sans-serif font.
    if (this.font == null) {
      String str = this.fontFamily;
      if (str != null) {
        this.font = Typeface.create(str, this.textStyle);
      }
    }
    if (this.font == null) {
      int i = this.typefaceIndex;
      if (i != 1) {
        if (i != 2) {
          if (i != 3) {
            this.font = Typeface.DEFAULT;
          } else {
            this.font = Typeface.MONOSPACE;
          }
        } else {
          this.font = Typeface.SERIF;
        }
      } else {
        this.font = Typeface.SANS_SERIF;
      }
      this.font = Typeface.create(this.font, this.textStyle);
    }
  }

  public Typeface loadFont(Context context) {
    // After the first load, the stored font is returned without touching resources again.
    if (this.fontLoaded) {
      return this.font;
    }
    if (!context.isRestricted()) {
      try {
        Typeface font = ResourcesCompat.getFont(context, this.fontResId);
        // The assignment happens even when getFont returns null, so a missing font is replaced by
        // resolveTypeface below.
        this.font = font;
        if (font != null) {
          this.font = Typeface.create(font, this.textStyle);
        }
      } catch (UnsupportedOperationException | Resources.NotFoundException unused) {
      } catch (Exception e) {
        Log.d("TextAppearance", "Error loading font " + this.fontFamily, e);
      }
    }
    resolveTypeface();
    // This is set even when loading failed, so later calls return the fallback without trying
    // again.
    this.fontLoaded = true;
    return this.font;
  }

  public void fetchFontAsync(Context context, TypefaceLoadCallback typefaceLoadCallback) {
    int i = this.fontResId;
    // A font already in the cache is loaded synchronously. Otherwise only the fallback is resolved
    // for now.
    if ((i != 0 ? ResourcesCompat.getCachedFont(context, i) : null) != null) {
      loadFont(context);
    } else {
      resolveTypeface();
    }
    // With no font resource there is nothing to fetch, so the callback gets the fallback at once
    // with synchronous set to true.
    if (i == 0) {
      this.fontLoaded = true;
    }
    if (this.fontLoaded) {
      typefaceLoadCallback.onFontLoaded(this.font, true);
      return;
    }
    try {
      // FontRetrievalCallback updates font and fontLoaded when the request finishes.
      ResourcesCompat.getFont(context, i, new FontRetrievalCallback(this, typefaceLoadCallback), null);
    } catch (Resources.NotFoundException unused) {
      // A failed request also sets fontLoaded and reports through onRetrievalFailed, so it is not
      // repeated.
      this.fontLoaded = true;
      typefaceLoadCallback.onRetrievalFailed(1);
    } catch (Exception e) {
      Log.d("TextAppearance", "Error loading font " + this.fontFamily, e);
      this.fontLoaded = true;
      typefaceLoadCallback.onRetrievalFailed(-3);
    }
  }

  public void applyToPaintWithShadow(Context context, TextPaint textPaint, TypefaceLoadCallback typefaceLoadCallback) {
    applyToPaint(context, textPaint, typefaceLoadCallback);
    ColorStateList colorStateList = this.textColor;
    // The color is taken for the paint's drawableState, falling back to the list's default color.
    // With no textColor the paint is opaque black; with no shadowColor the shadow is transparent.
    textPaint.setColor(colorStateList != null ? colorStateList.getColorForState(textPaint.drawableState, colorStateList.getDefaultColor()) : -16777216);
    float radius = this.shadowRadius;
    float dx = this.shadowDx;
    float dy = this.shadowDy;
    ColorStateList colorStateList2 = this.shadowColor;
    textPaint.setShadowLayer(radius, dx, dy, colorStateList2 != null ? colorStateList2.getColorForState(textPaint.drawableState, colorStateList2.getDefaultColor()) : 0);
  }

  public void applyToPaint(Context context, TextPaint textPaint, TypefaceLoadCallback typefaceLoadCallback) {
    int i = this.fontResId;
    // A cached font is applied fully and at once. The caller's callback is not invoked on this
    // path.
    if ((i != 0 ? ResourcesCompat.getCachedFont(context, i) : null) != null) {
      applyTypeface(context, textPaint, loadFont(context));
      return;
    }
    resolveTypeface();
    // The fallback is drawn now. If the fetch finishes later, PaintFontCallback applies the real
    // font to the same paint and notifies the caller.
    applyTypeface(context, textPaint, this.font);
    fetchFontAsync(context, new PaintFontCallback(this, context, textPaint, typefaceLoadCallback));
  }

  public void applyTypeface(Context context, TextPaint textPaint, Typeface typeface) {
    // When adjustTypeface returns a replacement, it is used; otherwise the given typeface is
    // applied as it is.
    Typeface adjusted = PackageInstallTask.adjustTypeface(context.getResources().getConfiguration(), typeface);
    if (adjusted != null) {
      typeface = adjusted;
    }
    textPaint.setTypeface(typeface);
    // Style bits requested but not provided by the typeface are simulated
    int style = (typeface.getStyle() ^ (-1)) & this.textStyle;
    // For example, textStyle 3 (bold italic) on a typeface whose style is 1 (bold) leaves 2. Fake
    // bold stays off and the text is skewed by -0.25.
    textPaint.setFakeBoldText((style & 1) != 0);
    textPaint.setTextSkewX((style & 2) != 0 ? -0.25f : 0.0f);
    textPaint.setTextSize(this.textSize);
    if (this.hasLetterSpacing) {
      textPaint.setLetterSpacing(this.letterSpacing);
    }
  }
}
