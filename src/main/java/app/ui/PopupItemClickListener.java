/*
 * Handles a click on one action-sheet item: the clicked view is looked up in itemMap, and a mapped
 * index closes the popup and is reported to the ApiCallback before it is finished. The
 * WeakHashMap's keys are views held weakly, so the map does not keep them alive.
 */
package app.ui;

import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.util.WeakHashMap;

import bridge.ApiCallback;
import toast.ToastWindow;

public final class PopupItemClickListener implements View.OnClickListener {
    public final ToastWindow holder;
    public final WeakHashMap itemMap;
    public final PopupView view;
    public final ApiCallback callback;

    public PopupItemClickListener(
            ToastWindow holder,
            WeakHashMap itemMap,
            PopupView view,
            ApiCallback callback
    ) {
        this.holder = holder;
        this.itemMap = itemMap;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        Integer item = (Integer) itemMap.get(view);
        // An unmapped view only logs an error; the popup stays open and the callback is not
        // finished.
        if (item != null) {
            WindowManager wm = holder.windowManager;
            wm.removeView(this.view);
            long index = item.intValue();

            callback.result.pushResult(index);
            callback.finish();
        } else {
            Log.e("b", "item button is null");
        }
    }
}
