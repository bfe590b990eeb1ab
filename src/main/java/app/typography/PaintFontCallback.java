/*
 * Sits between TextAppearanceSpec and another callback for a single TextPaint. A font that arrives
 * later is first applied to the paint through applyTypeface and then forwarded with the same
 * synchronous flag. A failure is forwarded unchanged, so the paint keeps whatever typeface it
 * already had.
 */
package app.typography;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

public final class PaintFontCallback extends TypefaceLoadCallback {

  public final TextAppearanceSpec appearance;
  public final Context context;
  public final TextPaint paint;
  public final TypefaceLoadCallback callback;

  public PaintFontCallback(TextAppearanceSpec textAppearanceSpec, Context context, TextPaint textPaint, TypefaceLoadCallback typefaceLoadCallback) {
    this.appearance = textAppearanceSpec;
    this.context = context;
    this.paint = textPaint;
    this.callback = typefaceLoadCallback;
  }

  @Override
  public void onRetrievalFailed(int i) {
    this.callback.onRetrievalFailed(i);
  }

  @Override
  public void onFontLoaded(Typeface typeface, boolean synchronous) {
    TextAppearanceSpec textAppearanceSpec = this.appearance;
    textAppearanceSpec.applyTypeface(this.context, this.paint, typeface);
    this.callback.onFontLoaded(typeface, synchronous);
  }
}
