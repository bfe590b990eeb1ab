/*
 * Connects ResourcesCompat's asynchronous font loading to a TextAppearanceSpec and a
 * TypefaceLoadCallback. Both outcomes set fontLoaded, so the spec will not request the font again,
 * and then notify the wrapped callback.
 */
package app.typography;

import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

public final class FontRetrievalCallback extends ResourcesCompat.FontCallback {

  public final TextAppearanceSpec appearance;
  public final TypefaceLoadCallback callback;

  public FontRetrievalCallback(TextAppearanceSpec textAppearanceSpec, TypefaceLoadCallback typefaceLoadCallback) {
    this.appearance = textAppearanceSpec;
    this.callback = typefaceLoadCallback;
  }

  @Override
  public void onFontRetrievalFailed(int i) {
    // The spec's font is left as it was, so its earlier fallback stays in use.
    this.appearance.fontLoaded = true;
    this.callback.onRetrievalFailed(i);
  }

  @Override
  public void onFontRetrieved(Typeface typeface) {
    TextAppearanceSpec textAppearanceSpec = this.appearance;
    // The retrieved font is restyled with the spec's textStyle before it is stored and forwarded.
    // It is reported as not synchronous.
    textAppearanceSpec.font = Typeface.create(typeface, textAppearanceSpec.textStyle);
    textAppearanceSpec.fontLoaded = true;
    this.callback.onFontLoaded(textAppearanceSpec.font, false);
  }
}
