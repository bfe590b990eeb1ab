/*
 * The style is built once per instance from the library default and never replaced, so every
 * caller of get() shares the same object and sees any change made to it.
 */
package event;

import com.luck.picture.lib.style.PictureWindowAnimationStyle;

/**
 * Holds the window animation style the picker screens open and close with; get() never returns
 * null, so callers may use it as a readiness check.
 */
public final class ResultEventBus {
    public final PictureWindowAnimationStyle windowAnimationStyle = PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle();

    public PictureWindowAnimationStyle get() {
        return windowAnimationStyle;
    }
}
