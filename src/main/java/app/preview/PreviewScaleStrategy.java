/*
 * Scores candidate camera preview sizes against a wanted view size and computes where the scaled
 * preview sits, using a mode fixed at construction. Mode 0 scales the preview to fit inside the
 * wanted size, mode 1 scales it to cover the wanted size and crops the overflow, and any other
 * value compares raw sizes and aspect ratios without scaling. A higher score means a better match,
 * and SizeComparator sorts candidates by it.
 */
package app.preview;

import android.graphics.Rect;
import android.util.Log;

import com.journeyapps.barcodescanner.Size;

public final class PreviewScaleStrategy extends PreviewScaleBase {
  public final int mode;

  public PreviewScaleStrategy(int mode) {
    this.mode = mode;
  }

  @Override
  public final float scoreFor(Size preview, Size want) {
    float score;
    switch (mode) {
      case 0: {
        if (preview.width > 0 && preview.height > 0) {
          Size scaled = preview.scaleFit(want);
          score = 1.0f * (float) scaled.width;
          float wd = score / (float) preview.width;
          // A penalty from the scale factor wd: upscaling gives (1/wd)^1.1 and downscaling gives
          // wd itself. For example, 640 wide scaled to 1280 gives wd 2 and s ≈ 0.467, while
          // scaling to 320 gives 0.5.
          float s = wd > 1.0f ? (float) Math.pow(1.0f / wd, 1.1d) : wd;
          // Ratio of the wanted area to the scaled area. For example, want 1080x1920 fitted as
          // 1080x1440 gives 1 × 1.333 = 1.333, and squaring the inverse on the next line gives
          // 0.5625.
          score = (((float) want.width * 1.0f) / score) * (((float) want.height * 1.0f) / (float) scaled.height);
          score = 1.0f / score / score;
          return score * s;
        }
        // A zero or negative preview dimension scores 0, so that size sorts last.
        return 0.0f;
      }
      case 1: {
        if (preview.width > 0 && preview.height > 0) {
          Size scaled = preview.scaleCrop(want);
          score = 1.0f * (float) scaled.width;
          float wd = score / (float) preview.width;
          float s = wd > 1.0f ? (float) Math.pow(1.0f / wd, 1.1d) : wd;
          score = ((((float) want.width) * 1.0f) / score) * (((float) want.height) * 1.0f / (((float) scaled.height) * 1.0f));
          // Crop mode cubes the inverse area ratio where fit mode squares it.
          score = 1.0f / score / score / score;
          return score * s;
        }
        return 0.0f;
      }
      default: {
        score = 0.0f;
        if (preview.width > 0 && preview.height > 0) {
          // Each ratio is folded to at least 1 whichever size is larger. For example, preview
          // 1280x720 against want 1920x1080 gives widthDiff 1.5 and heightDiff 1.5, so s = 0.444.
          float widthDiff = ((((float) preview.width) * 1.0f) / ((float) want.width)) < 1.0f ? 1.0f / ((((float) preview.width) * 1.0f) / ((float) want.width)) : ((float) preview.width) * 1.0f / ((float) want.width);
          float heightDiff = ((((float) preview.height) * 1.0f) / ((float) want.height)) < 1.0f ? 1.0f / (((((float) preview.height) * 1.0f) / ((float) want.height))) : ((float) preview.height) * 1.0f / ((float) want.height);
          float s = 1.0f / widthDiff / heightDiff;
          float aspectDiff = (((float) preview.width) * 1.0f / ((float) preview.height)) / (((float) want.width) * 1.0f / ((float) want.height));
          // The aspect mismatch is folded to at least 1 and then cubed. Equal aspects give 1,
          // which leaves the score equal to s.
          aspectDiff = aspectDiff < 1.0f ? 1.0f / aspectDiff : aspectDiff;
          score = s * (1.0f / aspectDiff / aspectDiff / aspectDiff);
        }
        return score;
      }
    }
  }

  @Override
  public final Rect computeRect(Size preview, Size want) {
    switch (mode) {
      case 0:
        Size scaled = preview.scaleFit(want);
        // Half the overhang on each axis centres the scaled preview. In fit mode the overhang is
        // negative, giving a positive left/top inset. In crop mode, scaled 1440x1920 against want
        // 1080x1920 gives dx 180 and the rect (-180, 0, 1260, 1920).
        int dx = (scaled.width - want.width) / 2;
        int dy = (scaled.height - want.height) / 2;
        Log.i("j", "Preview: " + preview + "; Scaled: " + scaled + "; Want: " + want);
        return new Rect(-dx, -dy, scaled.width - dx, scaled.height - dy);
      case 1:
        scaled = preview.scaleCrop(want);
        dx = (scaled.width - want.width) / 2;
        dy = (scaled.height - want.height) / 2;
        Log.i("j", "Preview: " + preview + "; Scaled: " + scaled + "; Want: " + want);
        return new Rect(-dx, -dy, scaled.width - dx, scaled.height - dy);
      default:
        // Any other mode maps the preview onto the whole wanted area without scaling or offset.
        return new Rect(0, 0, want.width, want.height);
    }
  }
}
