/*
 * Delivers a typeface to the TypefaceTextHelper stored in a ComponentHolder. It calls
 * recalculate(false) only when the callback is not released and updateTypeface returns true. On a
 * retrieval failure it applies the typeface given at construction in place of the requested one.
 */
package app.typography;

import android.graphics.Typeface;

import app.playback.ComponentHolder;

public final class FontLoadCallback extends TypefaceLoadCallback {
  @Override
  public void onRetrievalFailed(int i) {
    if (this.released || !((textlayout.TypefaceTextHelper) this.fontHolder.target).updateTypeface(this.typeface)) {
      return;
    }
    ((textlayout.TypefaceTextHelper) this.fontHolder.target).recalculate(false);
  }

  public final Typeface typeface;
  public final ComponentHolder fontHolder;
  /**
   * Once true, both callbacks return without touching the target.
   */
  public boolean released;

  public FontLoadCallback(ComponentHolder componentHolder, Typeface typeface) {
    this.typeface = typeface;
    this.fontHolder = componentHolder;
  }

  @Override
  public void onFontLoaded(Typeface typeface, boolean synchronous) {
    if (this.released || !((textlayout.TypefaceTextHelper) ((ComponentHolder) this.fontHolder).target).updateTypeface(typeface)) {
      return;
    }
    ((textlayout.TypefaceTextHelper) ((ComponentHolder) this.fontHolder).target).recalculate(false);
  }
}
