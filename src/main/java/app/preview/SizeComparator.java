/*
 * Orders preview sizes by descending strategy score against a fixed target, so a sort puts the
 * best match first.
 */
package app.preview;

import java.util.Comparator;

import com.journeyapps.barcodescanner.Size;

public final class SizeComparator implements Comparator<Size> {
  public final PreviewScaleBase strategy;

  public final Size target;

  public SizeComparator(PreviewScaleBase strategy, Size target) {
    this.strategy = strategy;
    this.target = target;
  }

  @Override
  public final int compare(Size s1, Size s2) {
    float score1 = strategy.scoreFor(s1, target);
    float score2 = strategy.scoreFor(s2, target);
    // The arguments are swapped so that higher scores come first, and equal scores compare as 0.
    return Float.compare(score2, score1);
  }
}
