/*
 * Finishes a missed drag when the return animation ends: it detaches the drag image from the given
 * container and makes the hidden selected tile visible again.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import global.sud.hellopink.MainActivity;

public final class RemoveViewOnEnd extends AnimatorListenerAdapter {
   public final DragTouchListener touchHandler;
   public final ViewGroup container;

   public RemoveViewOnEnd(DragTouchListener touchHandler, ViewGroup container) {
      this.touchHandler = touchHandler;
      this.container = container;
   }

   @Override
   public void onAnimationEnd(Animator animation) {
      this.container.removeView(this.touchHandler.dragView);
      // host.target must be the MainActivity, as DragTouchListener also assumes.
      MainActivity host = (MainActivity) this.touchHandler.host.target;
      host.selectedView.setVisibility(View.VISIBLE);
   }
}
