/*
 * Abstract contract for scoring a preview size against a wanted size and computing where the
 * preview is placed.
 */
package app.preview;

import android.graphics.Rect;

import com.journeyapps.barcodescanner.Size;

public abstract class PreviewScaleBase {
  public abstract float scoreFor(Size preview, Size want);

  public abstract Rect computeRect(Size preview, Size want);
}
