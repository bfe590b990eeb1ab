/*
 * Slides the console WebView vertically while a ValueAnimator runs. The animated value times
 * screenHeight gives the Y offset; for example, 0.5 on a 2000-pixel screen moves it down 1000
 * pixels.
 */
package com.cocos.game;

import android.animation.ValueAnimator;

public final class VConsoleAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    public final VConsoleView view;

    public VConsoleAnimationListener(VConsoleView vConsoleView) {
        this.view = vConsoleView;
    }

    
    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float translation = ((Float) valueAnimator.getAnimatedValue()).floatValue() * ((float) this.view.screenHeight);
        this.view.webView.setTranslationY(translation);
        this.view.webView.requestLayout();
    }
}
