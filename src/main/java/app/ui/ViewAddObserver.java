/*
 * Observes a stream of ViewWrapper values and adds each emitted view to the activity's frame
 * container, then raises floatShade back above it. Null values and views that already have a
 * parent are ignored, so a repeated emission is not added twice.
 */
package app.ui;

import android.view.View;

import androidx.lifecycle.Observer;

import global.sud.hellopink.GameActivity;

public final class ViewAddObserver implements Observer {

    public final GameActivity activity;

    public ViewAddObserver(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object o) {
        ViewWrapper viewWrapper = (ViewWrapper) o;
        if (viewWrapper == null) {
            return;
        }
        View view = viewWrapper.view;
        if (view.getParent() == null) {
            // Index 0 puts the view behind every existing child, which is why floatShade is
            // brought to the front again.
            activity.frameLayoutContainer.addView(view, 0);
            activity.frameLayoutContainer.bringChildToFront(activity.floatShade);
        }

    }
}
