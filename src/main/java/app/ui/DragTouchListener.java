/*
 * Drags a floating image of a selected game tile, then either deletes that game or animates the
 * image back. On touch-down the image is added to parent and centered under the finger, and each
 * move keeps it centered. On up or cancel the grid is unfrozen, the delete area is hidden and the
 * image's center is hit-tested against the delete area's screen rectangle. A hit removes the image
 * at once; a miss leaves removal to RemoveViewOnEnd after the return animation. Both paths
 * re-enable the selected tile and restore the activity's outside-touch listener.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.playback.ComponentHolder;
import global.sud.hellopink.MainActivity;

// 触摸监听器，用于处理拖动事件
public final class DragTouchListener implements View.OnTouchListener {
    public final ComponentHolder host;
    public final ImageView dragView;
    public final int viewSize;
    public final ViewGroup parent;
    /**
     * Holds the tile's home x and y, read once per gesture on touch-down, so the array must be
     * filled before the drag starts.
     */
    public final int[] originalPosition;
    public float originX;
    public float originY;

    public DragTouchListener(ComponentHolder host, ImageView dragView, int viewSize, ViewGroup container, int[] originalPosition, GameItem initialGame) {
        this.host = host;
        this.dragView = dragView;
        this.viewSize = viewSize;
        this.parent = container;
        this.originalPosition = originalPosition;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // 设置初始位置为手指点
                dragView.setX(e.getRawX() - viewSize / 2f);
                dragView.setY(e.getRawY() - viewSize / 2f);
                // 确保 dragView 在最顶层
                parent.addView(dragView);
                originX = originalPosition[0];
                originY = originalPosition[1];
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // 移动卡片
                dragView.setX(e.getRawX() - viewSize / 2f);
                dragView.setY(e.getRawY() - viewSize / 2f);
                return true; // 消费事件
            }
            // Cancel is handled exactly like a release, so a cancelled drag whose image rests over
            // the delete area still deletes the game.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // 处理拖拽结束事件
                MainActivity hostRef = (MainActivity) host.target;
                hostRef.deleteArea.setVisibility(View.GONE);
                // Reset RecyclerView state
                hostRef.gameGridView.setClickable(true);
                hostRef.gameGridView.setEnabled(true);
                hostRef.gameGridView.setFocusableInTouchMode(true);
                hostRef.gameGridView.setLayoutFrozen(false);

                // 获取根布局
                ViewGroup rootView = (ViewGroup) (hostRef.getWindow().getDecorView());

                // 获取拖动卡片的中心坐标
                float centerX = dragView.getX() + dragView.getWidth() / 2;
                float centerY = dragView.getY() + dragView.getHeight() / 2;

                // 获取trashView的屏幕位置信息
                int[] targetLocation = new int[2];
                hostRef.deleteArea.getLocationOnScreen(targetLocation);

                // 检查拖动卡片的中心点是否在trashView的范围内(放到回收站的区域)
                if (centerX >= targetLocation[0] && centerX <= targetLocation[0] + hostRef.deleteArea.getWidth() && //
                        centerY >= targetLocation[1] && centerY <= targetLocation[1] + hostRef.deleteArea.getHeight()) {
                    MainActivity.deleteGameAt(hostRef, hostRef.selectedPosition);
                    // The image is removed through the decor view, so parent must be that decor
                    // view for the image to leave the screen.
                    rootView.removeView(dragView);
                    // Reenable Onclick Event
                    hostRef.selectedView.setClickable(true);
                    hostRef.selectedView.setEnabled(true);

                    hostRef.getWindow().getDecorView().setOnTouchListener(hostRef.outsideTouchListener);
                    return true;
                }

                // 没在回收站区域，则回到原位
                dragView.animate().scaleX(0.8f) //
                        .scaleY(0.8f) //
                        .x(originX) //
                        .y(originY) //
                        .setDuration(150) //
                        .alpha(1) //
                        .setListener(new RemoveViewOnEnd(this, rootView)) //
                        .start();


                // Reenable Onclick Event
                hostRef.selectedView.setClickable(true);
                hostRef.selectedView.setEnabled(true);
                hostRef.getWindow().getDecorView().setOnTouchListener(hostRef.outsideTouchListener);
                return true;
            }
        }
        // Every other action is also consumed, so the touched view never receives it.
        return true;
    }
}
